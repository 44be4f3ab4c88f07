/*
 * Creates a LifecycleHelper for the URL and listener and starts its connection before returning
 * it. Callers always get back a handle that is already connecting.
 */
package app.config.net.ws;

import android.content.Context;

import app.config.net.ws.listener.WsEventListener;

/**
 * Makes the socket handles of the screens: a handle for a SocketUrls URL, already connecting.
 */
public class WsFactory {

    public static LifecycleHelper connect(Context context, String url, WsEventListener listener) {
        LifecycleHelper helper = new LifecycleHelper(url, listener);
        helper.connect();
        return helper;
    }

    /**
     * This is another name for connect, and it also starts the connection before returning.
     */
    public static LifecycleHelper create(Context context, String url, WsEventListener listener) {
        return connect(context, url, listener);
    }
}
