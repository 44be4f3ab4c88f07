/*
 * Tests the request layer and the WebSocket setup against the local server from the test base. The
 * first test checks that a Google-verify-code request made before login reaches onFailure with the
 * server's message and code on the main looper, and that the same request after login returns an
 * otpauth URI for the account. The second test switches the WebSocket domain to an unreachable
 * address and then to the test server, and checks that a reconnected price socket uses the new URL
 * and answers a sent symbol. Callbacks write into the shared list out, and await keeps calling
 * host.run(100) until enough entries arrive.
 */
package com.alpha.exmt.proto;

import android.os.Looper;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.dao.GetGoogleVerifyCodeDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.common.core.network.GoogleVerifyRequest;
import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;
import app.constants.SocketUrls;
import okhttp3.Response;

import static org.junit.Assert.*;

public class ProtoBaseTest extends AppTestBase {
    private final List<String> out = new ArrayList<>();

    /**
     * Stops after 50 rounds without failing the test, so a caller that then reads an entry that
     * never arrived gets an IndexOutOfBoundsException from out.get.
     */
    private void await(int n) {
        for (int i = 0; i < 50 && out.size() < n; i++) host.run(100);
    }

    private String secret() {
        // Cleared so that out.get(0) is this request's result and not an entry left from an
        // earlier call or test step.
        out.clear();
        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.RequestParams(), new ProtoBase.ResponseCallback<GetGoogleVerifyCodeDao>() {
            public void onSuccess(GetGoogleVerifyCodeDao dao) {
                out.add(dao.result.code);
            }

            public void onFailure(String msg, GetGoogleVerifyCodeDao dao) {
                // Puts the message, the dao code and whether the callback ran on the main looper
                // into one string, so a single assertEquals checks all three.
                out.add(msg + " " + dao.code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        await(1);
        return out.get(0);
    }

    @Test
    public void errorReachesOnFailureWithCodeAndTokenIsCarried() {
        // Before login the server answers code 402 with this message, and true means the failure
        // was delivered on the main looper.
        assertEquals("请先登录 402 true", secret());
        login("777.t", "777");
        // After login the same request succeeds, and the URI names account 777 with some secret.
        assertTrue(secret().matches("otpauth://totp/EXMT:777\\?secret=\\w+&issuer=EXMT"));
    }

    @Test
    public void socketUrlFollowsWsDomainSwitch() {
        // Nothing is expected to listen on port 1, so the first entry must be the connection
        // failure.
        ProtoBase.switchDomain(app(), "ws://127.0.0.1:1/");
        LifecycleHelper socket = WsFactory.connect(app(), SocketUrls.PRICE_URL, new WsEventListener() {
            public void onOpen(Response response) {
                out.add("open " + response.request().url());
            }

            public void onMessage(String text) {
                out.add(text);
            }

            public void onFailure(Throwable t, Response response) {
                out.add("failure");
            }
        });
        await(1);
        // The switch must come before reconnect, because the assertion expects the open entry to
        // carry the new URL, server.url() followed by price.
        ProtoBase.switchDomain(app(), server.url().replace("http://", "ws://"));
        socket.reconnect();
        await(2);
        socket.send("EURUSD");
        await(3);
        socket.close();
        assertEquals(List.of("failure", "open " + server.url() + "price"), out.subList(0, 2));
        assertTrue(out.get(2).contains("\"SYMBOL\":\"EURUSD\""));
    }
}
