// Part of the server stand-in (stub.server): the WebSocket channels.
package stub.server;

import static stub.server.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.ByteString;
import stub.server.StubServer.Fail;

/**
 * The WebSocket channels on the paths of the app's SocketUrls: quotes, the personal stream, K-line
 * history and live bars, pending orders and the order book. Streams are sent on every price step.
 */
final class Sockets {
    static final List<String> PATHS = List.of("price", "subposition", "hisklineprice", "subklineprice",
            "openpendingorder", "modifypendingorder", "ws/orderbook");
    /** Channels that only a logged-in user may open (the handshake's token header). */
    static final List<String> LOGIN_PATHS = List.of("subposition", "openpendingorder", "modifypendingorder");

    private final Market market;
    private final Accounts accounts;
    private final Set<Channel> open = ConcurrentHashMap.newKeySet();

    Sockets(Market market, Accounts accounts) {
        this.market = market;
        this.accounts = accounts;
    }

    /** The reply to a handshake: the upgrade, or 402 without a login on a login channel, or 404 (then the connection ends). */
    MockResponse upgrade(String path, String account) {
        int refused = !PATHS.contains(path) ? 404 : account == null && LOGIN_PATHS.contains(path) ? 402 : 0;
        if (refused == 0) return new MockResponse().withWebSocketUpgrade(new Channel(path, account));
        return StubServer.json(refused, StubServer.reply(refused, refused == 402 ? "请先登录" : "未知通道 " + path, null))
                .setHeader("Connection", "close").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
    }

    void tick() {
        open.forEach(Channel::tick);
    }

    void closeAll() {
        open.forEach(c -> c.ws.close(1001, "server closing"));
    }

    /** One connection: what it subscribed to, and its replies. */
    private final class Channel extends WebSocketListener {
        final String path;
        String account;
        WebSocket ws;
        List<Market.Symbol> symbols = new ArrayList<>();
        Market.Symbol symbol;
        int period;
        boolean personal;
        String lastState;

        Channel(String path, String account) {
            this.path = path;
            this.account = account;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            open.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                handle(text.trim());
            } catch (Fail f) {
                send(orderReply(String.valueOf(f.code), null, f.getMessage()));
            } catch (RuntimeException e) { // not JSON, or not the fields expected
                if (path.endsWith("pendingorder")) send(orderReply("1", null, "请求格式错误"));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            open.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            open.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            open.remove(this);
        }

        synchronized void handle(String text) {
            if (path.equals("price")) { // the whole comma-joined list
                symbols = Arrays.stream(text.split(",")).map(n -> market.symbol(n.trim())).filter(Objects::nonNull).distinct()
                        .collect(Collectors.toList());
                tick();
                return;
            }
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            switch (path) {
                case "subposition":
                    account = StubServer.str(m, "ACCOUNT"); // switches to the named account, taken on trust as a token's is
                    personal = "1".equals(StubServer.str(m, "SUBSCRIBE"));
                    lastState = null;
                    break;
                case "hisklineprice":
                    send(history(m));
                    return;
                case "subklineprice":
                    symbol = "1".equals(StubServer.str(m, "SUBSCRIBE")) ? market.symbol(StubServer.str(m, "SYMBOL")) : null;
                    period = Math.max(1, Integer.parseInt(StubServer.str(m, "PERIOD")));
                    break;
                case "openpendingorder":
                    send(orderReply("0", accounts.open(account, m), "委托成功"));
                    return;
                case "modifypendingorder":
                    send(orderReply("0", accounts.modify(account, m), "修改成功"));
                    return;
                default: // ws/orderbook
                    symbol = market.symbol(StubServer.str(m, "SYMBOL"));
            }
            tick();
        }

        /** KLineListDao: records START..END (1-based) of the period's bars, newest first. */
        private JsonObject history(JsonObject m) {
            Market.Symbol s = market.symbol(StubServer.str(m, "SYMBOL"));
            int period = Integer.parseInt(StubServer.str(m, "PERIOD"));
            int start = Math.max(1, Integer.parseInt(StubServer.str(m, "START")));
            int end = Math.min(5000, Integer.parseInt(StubServer.str(m, "END")));
            if (s == null || period <= 0) {
                return obj("symbol", StubServer.str(m, "SYMBOL"), "code", 1, "msg", s == null ? "未知品种" : "周期错误");
            }
            JsonArray list = new JsonArray();
            List<double[]> bars = market.bars(s, period, end);
            for (int i = start - 1; i < bars.size(); i++) list.add(market.barJson(s, bars.get(i)));
            return obj("symbol", s.name, "code", 0, "list", list);
        }

        synchronized void tick() {
            if (ws == null) return;
            switch (path) {
                case "price":
                    for (Market.Symbol s : symbols) send(market.tick(s));
                    break;
                case "subposition":
                    String[] state = personal ? accounts.personal(account) : null;
                    if (state != null && !String.join("|", state).equals(lastState)) {
                        lastState = String.join("|", state);
                        send(obj("floatingProfit", state[0]));
                    }
                    break;
                case "subklineprice":
                    if (symbol != null) send(market.barJson(symbol, market.bars(symbol, period, 1).get(0)));
                    break;
                case "ws/orderbook":
                    if (symbol != null) ws.send(ByteString.encodeUtf8(market.depth(symbol).toString()));
                    break;
                default:
            }
        }

        private void send(JsonElement json) {
            ws.send(json.toString());
        }

        /** The order channels' reply (SocketResponse). */
        private JsonObject orderReply(String code, Long orderNo, String msg) {
            return obj("code", code, "orderNo", orderNo == null ? "" : String.valueOf(orderNo), "msg", msg);
        }
    }
}
