// Part of the server stand-in (stub.server): the HTTP server and its API.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's backend server: the HTTP API (POSTs of JSON, replies {code, msg, result}) and
 * the WebSocket channels, on 127.0.0.1, with every user's state in memory and prices moving by a seeded
 * walk from symbols.csv. Users are known by the {@code token} header (see {@link Accounts#accountOf}).
 */
public final class StubServer {
    /** The newest app version, and the oldest one that may still run without updating. */
    static final String LATEST_VERSION = "1.0.0";
    static final String MIN_VERSION = "0.9.0";
    /** How many times a day the app may show the ad popup. */
    static final int AD_TIMES_PER_DAY = 1;
    static final long TICK_MS = 500;
    /** The ad picture: a 36x48 PNG, a blue gradient. */
    private static final byte[] AD_PICTURE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAwCAIAAAD2JU9CAAAA4E"
            + "lEQVR42r3CCUYEAACG0e8QLVq0aNGiRYsW02SaTGWaJBKJRCKRSCQSiUQikUgkEol0i/9Y3eJ7HnWFaKkvRktDKVoay9HSVImW5uVoaal"
            + "GS2stWtrWo6V9I1o6NqOlcytaurajpXsnWnp2o6V3L1r69qOl/yBaBg6jZfAoWoaOo2X4JFpGTqNl9Cxaxs6jZfwiWiYuo2XyKlqmrqNl"
            + "+iZaZm6jZfYuWgr30TL3EC3Fx2iZf4qW0nO0LLxES/k1WhbfoqXyHi1LH9Gy/BktK1/RUv2OltWfaKn9RsvaX7T/LD2xKKT+gbsAAAAASUVORK5CYII=");
    private static final Gson GSON = new Gson();
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** An error reply: a code other than 200 (or, on the order channels, other than "0"), its msg and an optional result. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject result;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, JsonObject result) {
            super(msg);
            this.code = code;
            this.result = result;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Market market;
    private final Accounts accounts;
    private final Sockets sockets;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-prices");
        t.setDaemon(true); // a test that forgets close() still ends
        return t;
    });
    private String url;

    private StubServer() throws IOException {
        market = new Market(System.currentTimeMillis());
        accounts = new Accounts(market);
        sockets = new Sockets(market, accounts);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = any free port), prices moving every 500 ms. */
    public static StubServer start(int port) throws IOException {
        MOCK_LOG.setLevel(Level.SEVERE);
        StubServer s = new StubServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.url = "http://127.0.0.1:" + s.server.getPort() + "/";
        s.timer.scheduleAtFixedRate(s::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        return s;
    }

    /** "http://127.0.0.1:PORT/": the value for the app's setting sp_current_api_address. */
    public String url() {
        return url;
    }

    public void close() {
        timer.shutdownNow();
        sockets.closeAll();
        try {
            server.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    private void tick() {
        try {
            long now = System.currentTimeMillis();
            market.step(now);
            accounts.onPrices(now);
            sockets.tick();
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // the mock server records every request; nothing here reads them
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl requestUrl = request.getRequestUrl();
        String path = requestUrl.encodedPath().substring(1);
        String account = Accounts.accountOf(request.getHeader("token"));
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) return sockets.upgrade(path, account);
        if ("GET".equals(request.getMethod())) return get(path, requestUrl);
        try {
            String text = request.getBody().readUtf8().trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            return json(200, reply(200, "success", api(path, body, account)));
        } catch (Fail f) {
            return json(200, reply(f.code, f.getMessage(), f.result));
        } catch (RuntimeException e) {
            return json(200, reply(400, "请求格式错误", null));
        }
    }

    /** The result of an API path; throws Fail for an error reply. */
    private JsonElement api(String path, JsonObject body, String account) {
        switch (path) {
            case "api/domainList": {
                JsonArray list = new JsonArray();
                list.add(obj("domainUrl", url));
                list.add(obj("domainUrl", url.replace("http://", "ws://")));
                return obj("list", list);
            }
            case "api/appInfo":
                return appInfo(str(body, "version"));
            case "api/adPic":
                return obj("imgUrl", url + "img/ad.png", "jumpUrl", url + "page/symbols", "num", AD_TIMES_PER_DAY);
            case "api/symbolGroups": {
                Set<String> watched = account == null ? Set.of() : accounts.watchlist(account);
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (Market.Symbol s : market.symbols.values()) {
                    groups.computeIfAbsent(s.group, g -> new JsonArray()).add(market.product(s, watched.contains(s.name)));
                }
                JsonArray list = new JsonArray();
                groups.forEach((name, symbols) -> list.add(obj("name", name, "list", symbols)));
                return obj("list", list);
            }
            case "api/selection/list": {
                JsonArray list = new JsonArray();
                for (String name : accounts.watchlist(account)) {
                    list.add(market.product(market.symbol(name), account != null));
                }
                return obj("list", list);
            }
            case "api/symbolInfo": {
                Market.Symbol s = market.symbol(str(body, "symbol"));
                if (s == null) throw new Fail(404, "未知品种 " + str(body, "symbol"));
                boolean added = account != null && accounts.watchlist(account).contains(s.name);
                return market.detail(s, added, url + "page/symbols?symbol=" + s.name);
            }
            default:
        }
        if (account == null) throw new Fail(402, "请先登录");
        switch (path) {
            case "api/securityKey":
                return obj("securityKey", accounts.securityKey(account));
            case "api/securityInfo":
                return accounts.securityInfo(account);
            case "api/userInfo":
                return accounts.userInfo(account);
            case "api/selection/add":
            case "api/selection/remove":
                accounts.watch(account, str(body, "symbol"), path.endsWith("add"));
                return null;
            case "api/pendingOrder":
                return accounts.positions(account);
            case "api/google/secret":
                return accounts.googleSecret(account, url + "page/google-guide");
            case "api/google/verify":
                accounts.googleVerify(account, str(body, "op"), str(body, "code"), System.currentTimeMillis());
                return null;
            default:
                throw new Fail(404, "未知接口 " + path);
        }
    }

    /** Update flags from the client's version: an update when older than the latest, forced when older than the minimum. */
    private JsonObject appInfo(String version) {
        boolean known = version.matches("\\d+(\\.\\d+)*");
        boolean update = known && compare(version, LATEST_VERSION) < 0;
        return obj("downloadUrl", url + "download/exmt-" + LATEST_VERSION + ".apk", "needUpdate", update ? "111" : "100",
                "needForceUpdate", known && compare(version, MIN_VERSION) < 0 ? "111" : "100",
                "updateTitle", update ? "发现新版本 " + LATEST_VERSION : "已是最新版本");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The pages and the picture that the API's links point at. */
    private MockResponse get(String path, HttpUrl requestUrl) {
        switch (path) {
            case "img/ad.png":
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(AD_PICTURE));
            case "page/symbols": { // the trading terms of one symbol (?symbol=), or of all
                StringBuilder body = new StringBuilder();
                for (Market.Symbol s : market.symbols.values()) {
                    if (requestUrl.queryParameter("symbol") != null && !s.name.equals(requestUrl.queryParameter("symbol"))) continue;
                    double[] q = market.quote(s);
                    body.append("<h2>").append(s.title).append(" ").append(s.show).append("</h2><p>卖价 ").append(s.fmt(q[0]))
                            .append("，买价 ").append(s.fmt(q[1])).append("，每手 ").append(Market.trim(s.contract)).append("，手数 ")
                            .append(Market.trim(s.minTrade)).append(" 至 ").append(Market.trim(s.maxTrade)).append("，挂单距现价至少 ")
                            .append(Math.round(s.distance / s.point)).append(" 点，杠杆 1:").append((int) Accounts.LEVERAGE).append("</p>");
                }
                return page("交易品种", body.toString());
            }
            case "page/google-guide":
                return page("谷歌验证器", "<p>1. 安装 Google Authenticator。</p><p>2. 扫描二维码或手动输入密钥。</p>"
                        + "<p>3. 输入验证器显示的 6 位数字完成绑定（每 30 秒更新）。</p>");
            default:
        }
        return new MockResponse().setResponseCode(404).setBody("not found");
    }

    private static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + body + "</body></html>");
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject reply(int code, String msg, JsonElement result) {
        JsonObject o = obj("code", code, "msg", msg);
        if (result != null) o.add("result", result);
        return o;
    }

    static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /** A field of a message as text ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
