/*
 * Opens a socket through WsFactory and turns its raw events into calls on a typed SocketCallback.
 * Open passes straight through, each text frame is parsed with Gson into type, and a failure
 * carries the HTTP code when a response exists. Every failure path reports through onFailure,
 * never by throwing.
 */
package lib.core.common.net.socket;

import android.content.Context;

import com.google.gson.Gson;

import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;
import lib.core.common.net.socket.callback.SocketCallback;
import okhttp3.Response;

/**
 * A socket handle whose text replies are parsed (Gson) into the given class for a {@link SocketCallback}.
 */
public class SocketClient {

    public static <T> LifecycleHelper connect(Context context, String url, final SocketCallback<T> callback, final Class<T> type) {
        return WsFactory.connect(context, url, new WsEventListener() {
            @Override
            public void onOpen(Response response) {
                callback.onOpen(response);
            }

            @Override
            public void onMessage(String text) {
                T entity;
                try {
                    // A parse error reports code -1 and skips onSuccess. Gson returns null for
                    // empty text, so onSuccess can receive null.
                    entity = new Gson().fromJson(text, type);
                } catch (Exception e) {
                    callback.onFailure(-1, e.getMessage());
                    return;
                }
                callback.onSuccess(entity);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                // A refused handshake has a response and reports its code; a dropped connection
                // has none and reports -1. The message falls back to toString() when the throwable
                // has none.
                callback.onFailure(response != null ? response.code() : -1, t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }
}
