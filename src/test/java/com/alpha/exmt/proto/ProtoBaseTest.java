package com.alpha.exmt.proto;

import android.os.Looper;

import com.alpha.exmt.AppTestBase;
import com.alpha.exmt.dao.GetGoogleVerifyCodeDao;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.core.network.GoogleVerifyRequest;
import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;
import app.constants.SocketUrls;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the app's HTTP and WebSocket clients that the screens rest on. */
public class ProtoBaseTest extends AppTestBase {

    /** Runs the main looper until the condition holds (network threads deliver meanwhile). */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** "ok <code uri>" or "failure <msg> <code>", and whether it arrived on the main thread. */
    private static List<String> secret() {
        List<String> out = new ArrayList<>();
        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.RequestParams(), new ProtoBase.ResponseCallback<GetGoogleVerifyCodeDao>() {
            @Override
            public void onSuccess(GetGoogleVerifyCodeDao dao) {
                out.add("ok " + dao.result.code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(String msg, GetGoogleVerifyCodeDao dao) {
                out.add("failure " + msg + " " + dao.code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        await(() -> !out.isEmpty());
        return out;
    }

    @Test
    public void errorReplyReachesOnFailureAndTheLoginTokenIsCarried() {
        assertEquals("failure 请先登录 402 true", secret().get(0));
        login("777.t", "777");
        String ok = secret().get(0);
        assertTrue(ok, ok.startsWith("ok otpauth://totp/EXMT:777?secret=") && ok.endsWith(" true"));
    }

    @Test
    public void socketUrlFollowsASwitchOfTheWsDomain() {
        ProtoBase.switchDomain(app(), "ws://127.0.0.1:1/");
        List<String> events = new ArrayList<>();
        LifecycleHelper socket = WsFactory.connect(app(), SocketUrls.PRICE_URL, new WsEventListener() {
            @Override
            public void onOpen(Response response) {
                events.add("open " + response.request().url());
            }

            @Override
            public void onMessage(String text) {
                events.add(text);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                events.add("failure");
            }
        });
        await(() -> !events.isEmpty());
        assertEquals("failure", events.get(0));

        ProtoBase.switchDomain(app(), server.url().replace("http://", "ws://"));
        socket.reconnect();
        await(() -> events.size() > 1);
        assertEquals("open " + server.url() + "price", events.get(1));
        socket.send("EURUSD");
        await(() -> events.size() > 2);
        assertTrue(events.get(2), events.get(2).contains("\"SYMBOL\":\"EURUSD\""));
        socket.close();
    }
}
