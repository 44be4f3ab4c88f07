/*
 * A listener base whose callbacks all do nothing, so a subclass overrides only the events it
 * handles. A binary frame reaches onBytesMessage only while onMessage(ByteString) keeps its
 * default body. Overriding that method means onBytesMessage is no longer called.
 */
package app.config.net.ws.listener;

import okhttp3.Response;
import okio.ByteString;

/**
 * Receives the events of a socket handle, on the main thread; override the ones you need.
 */
public class WsEventListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    /** A binary frame; by default handed to onBytesMessage. */
    public void onMessage(ByteString bytes) {
        onBytesMessage(bytes);
    }

    public void onBytesMessage(ByteString bytes) {
    }

    /** The handle starts a new connection (reconnect). */
    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
