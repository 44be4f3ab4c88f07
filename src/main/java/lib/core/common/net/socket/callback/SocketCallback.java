/*
 * A base class with empty handlers, so a caller overrides only the events it needs; SocketClient
 * calls onSuccess once per parsed message.
 */
package lib.core.common.net.socket.callback;

import okhttp3.Response;

/**
 * Typed events of a request socket: open, each reply parsed as T, and failures (code, message).
 */
public class SocketCallback<T> {

    public void onOpen(Response response) {
    }

    public void onSuccess(T entity) {
    }

    /** code: the HTTP code of a refused connection, else -1. */
    public void onFailure(int code, String error) {
    }
}
