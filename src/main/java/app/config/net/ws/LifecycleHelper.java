/*
 * Wraps one OkHttp WebSocket at a time. connect resolves the URL against the current ws domain and
 * adds the token, and a Forwarder receives OkHttp's callbacks on OkHttp's threads. Every event is
 * posted to the main looper and dropped there if the handle has been released. The webSocket field
 * marks the current connection, and callbacks from any other socket are treated as stale. Clearing
 * that field, in disconnect or in ended, is what allows connect to open a new socket.
 */
package app.config.net.ws;

import android.os.Handler;
import android.os.Looper;

import com.alpha.exmt.proto.ProtoBase;

import app.common.core.util.LogUtil;
import app.config.net.ws.listener.WsEventListener;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket handle: connects its URL (resolved against the current ws domain at each connect,
 * with the logged-in token) and hands the events to its listener on the main thread.
 */
public class LifecycleHelper {
    public static final String TAG = "LifecycleHelper";

    private final String url;
    private final WsEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The current connection (opening or open), null when there is none. */
    private WebSocket webSocket;
    private volatile boolean connected = false;
    /** After close/release no event reaches the listener and the handle does not connect again. */
    private volatile boolean released = false;

    public LifecycleHelper(String url, WsEventListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /** Opens a connection, unless one is opening or open. */
    public synchronized void connect() {
        if (released || webSocket != null) {
            return;
        }
        // Resolved on every connect, so a domain switch takes effect at the next connect or
        // reconnect.
        String target = ProtoBase.wsUrl(url);
        LogUtil.d(TAG, "connect " + target);
        try {
            Request.Builder builder = new Request.Builder().url(target);
            ProtoBase.addToken(builder);
            webSocket = ProtoBase.client().newWebSocket(builder.build(), new Forwarder());
        } catch (RuntimeException e) {
            // webSocket stays null here, so a later connect can retry. The failure reaches the
            // listener with a null response.
            deliver(() -> listener.onFailure(e, null));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Sends a text message; false when not connected. */
    public synchronized boolean send(String text) {
        // connected is set only by onOpen, so sends fail while the socket is still opening.
        return connected && webSocket != null && webSocket.send(text);
    }

    /** Drops the current connection and opens a new one. */
    public void reconnect() {
        // onReconnect is posted before connect asks for a new socket, so on the main thread it
        // arrives ahead of any of the new socket's events.
        disconnect();
        deliver(listener::onReconnect);
        connect();
    }

    /** Closes the current connection; connect opens a new one. */
    public synchronized void disconnect() {
        connected = false;
        if (webSocket != null) {
            // Code 1000 means a normal closure. The field is cleared at once, so this socket's
            // later callbacks fail isCurrent, and ended leaves the next socket alone.
            webSocket.close(1000, "disconnect");
            webSocket = null;
        }
    }

    /** Closes the connection for good: no more events, no new connection. */
    public void close() {
        // Set before disconnect, so events already queued on the main looper are dropped when they
        // run.
        released = true;
        disconnect();
    }

    public void release() {
        close();
    }

    private void deliver(Runnable event) {
        mainHandler.post(() -> {
            // Checked when the event runs, not when it is posted.
            if (!released) {
                event.run();
            }
        });
    }

    private synchronized boolean isCurrent(WebSocket ws) {
        return ws == webSocket;
    }

    /** Marks the connection ended when it is the current one. */
    private synchronized void ended(WebSocket ws) {
        if (ws == webSocket) {
            webSocket = null;
            connected = false;
        }
    }

    /** OkHttp's listener of one connection; events of a replaced connection only report its end. */
    private class Forwarder extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            if (!isCurrent(ws)) {
                return;
            }
            connected = true;
            deliver(() -> listener.onOpen(response));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if (isCurrent(ws)) {
                deliver(() -> listener.onMessage(text));
            }
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (isCurrent(ws)) {
                deliver(() -> listener.onMessage(bytes));
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ended(ws);
            // Echoing the peer's close code completes the closing handshake.
            ws.close(code, reason);
            deliver(() -> listener.onClosing(code, reason));
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            ended(ws);
            deliver(() -> listener.onClosed(code, reason));
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            ended(ws);
            deliver(() -> listener.onFailure(t, response));
        }
    }
}
