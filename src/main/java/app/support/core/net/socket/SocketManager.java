/*
 * Opens a WebSocket by forwarding unchanged to WsFactory.connect and returns its LifecycleHelper,
 * through which the caller later sends, reconnects or disconnects.
 */
package app.support.core.net.socket;

import android.content.Context;

import app.config.net.ws.LifecycleHelper;
import app.config.net.ws.WsFactory;
import app.config.net.ws.listener.WsEventListener;

/**
 * The K-line screen's name for {@link WsFactory#connect}.
 */
public class SocketManager {

    public static LifecycleHelper connect(Context context, String url, WsEventListener listener) {
        return WsFactory.connect(context, url, listener);
    }
}
