// Part of the server stand-in (stub.server): the users' accounts, orders and keys.
package stub.server;

import static stub.server.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer.Fail;

/**
 * Every account's state in memory: watchlist, balance, positions and pending orders, the order-signing
 * key and the Google authenticator secret. Pending orders fill when the price reaches them, positions
 * close at their stop loss or take profit.
 */
final class Accounts {
    static final double START_BALANCE = 10000;
    static final double LEVERAGE = 100;

    /** A position (cmd 0 buy, 1 sell) or a pending order (2 buy limit, 3 sell limit, 4 buy stop, 5 sell stop). */
    static final class Order {
        long ticket, expires;
        Market.Symbol symbol;
        int cmd;
        double volume, price, sl, tp;

        boolean buy() {
            return cmd % 2 == 0;
        }
    }

    static final class Account {
        final Set<String> watchlist = new LinkedHashSet<>();
        final List<Order> orders = new ArrayList<>();
        double balance = START_BALANCE;
        String key;
        byte[] secret;
        boolean googleBound;
        int version;
    }

    private final Market market;
    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom secure = new SecureRandom();
    private long nextTicket = 100001;

    Accounts(Market market) {
        this.market = market;
    }

    /**
     * The account a login token belongs to. The web login hands the app {token, account}; here any
     * non-empty token is valid: a token of the form "ACCOUNT.REST" belongs to ACCOUNT (the part before
     * the first '.'), any other token to the 8-digit number 10000000 + (token.trim().hashCode() mod 90000000).
     * No or an empty token: null (a guest).
     */
    static String accountOf(String token) {
        if (token == null || token.isBlank()) return null;
        int dot = token.trim().indexOf('.');
        return dot > 0 ? token.trim().substring(0, dot) : String.valueOf(10_000_000 + Math.floorMod(token.trim().hashCode(), 90_000_000));
    }

    private Account get(String id) {
        return accounts.computeIfAbsent(id, k -> {
            Account a = new Account();
            a.watchlist.addAll(defaults());
            return a;
        });
    }

    /** The account's watchlist; a guest sees the default one. */
    synchronized Set<String> watchlist(String account) {
        return account == null ? defaults() : new LinkedHashSet<>(get(account).watchlist);
    }

    private Set<String> defaults() {
        return market.symbols.values().stream().filter(s -> s.watch).map(s -> s.name).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    synchronized void watch(String account, String symbol, boolean add) {
        if (market.symbol(symbol) == null) throw new Fail(404, "未知品种 " + symbol);
        if (add) get(account).watchlist.add(symbol);
        else get(account).watchlist.remove(symbol);
    }

    /** The order-signing key: issued once per account, then the same. */
    synchronized String securityKey(String account) {
        Account a = get(account);
        if (a.key == null) a.key = hex(random(16));
        return a.key;
    }

    synchronized JsonObject securityInfo(String account) {
        return obj("googleBind", get(account).googleBound ? "1" : "0");
    }

    /** Trading is allowed while the free margin is positive. */
    synchronized JsonObject userInfo(String account) {
        Account a = get(account);
        return obj("allowTrade", a.balance + sum(a, false) - sum(a, true) > 0 ? "111" : "100");
    }

    /** The reply of "pendingOrder": positions and pending orders, balance and used margin. */
    synchronized JsonObject positions(String account) {
        Account a = get(account);
        JsonArray list = new JsonArray();
        for (Order o : a.orders) {
            list.add(obj("ticket", String.valueOf(o.ticket), "symbol", o.symbol.name, "symbolShow", o.symbol.show,
                    "cmd", String.valueOf(o.cmd), "volume", Market.trim(o.volume), "openPrice", o.symbol.fmt(o.price),
                    "sl", o.sl > 0 ? o.symbol.fmt(o.sl) : "0", "tp", o.tp > 0 ? o.symbol.fmt(o.tp) : "0"));
        }
        return obj("list", list, "balance", money(a.balance), "usedAmount", money(sum(a, true)));
    }

    /** What the personal stream reports: the floating profit and a counter of the account's order changes. */
    synchronized String[] personal(String account) {
        return new String[]{money(sum(get(account), false)), String.valueOf(get(account).version)};
    }

    /** Opens a pending order from an OpenOrderParamEntity message; returns its ticket. */
    synchronized long open(String account, JsonObject m) {
        Account a = checked(account, m, "openpendingorder");
        Market.Symbol s = market.symbol(StubServer.str(m, "SYMBOL"));
        if (s == null) throw new Fail(5, "未知品种 " + StubServer.str(m, "SYMBOL"));
        Order o = new Order();
        o.symbol = s;
        o.cmd = (int) number(m, "CMD", "委托类型错误");
        if (o.cmd < 2 || o.cmd > 5) throw new Fail(6, "委托类型错误");
        o.volume = number(m, "VOLUME", "手数错误");
        double lots = o.volume / s.tradeStep;
        if (o.volume < s.minTrade - 1e-9 || o.volume > s.maxTrade + 1e-9 || Math.abs(lots - Math.round(lots)) > 1e-6) {
            throw new Fail(7, "手数需在 " + Market.trim(s.minTrade) + " 至 " + Market.trim(s.maxTrade) + " 之间，步长 " + Market.trim(s.tradeStep));
        }
        setPrices(o, m);
        LocalDate today = LocalDate.now(ZoneOffset.UTC); // a day order ends at midnight UTC, a week order at Monday's
        o.expires = ("1".equals(StubServer.str(m, "EXPIRETYPE")) ? today.plusDays(1) : today.with(TemporalAdjusters.next(DayOfWeek.MONDAY)))
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        o.ticket = nextTicket++;
        a.orders.add(o);
        a.version++;
        return o.ticket;
    }

    /** Changes a pending order's price, stop loss and take profit from an EditPendingOrderParamEntity message. */
    synchronized long modify(String account, JsonObject m) {
        Account a = checked(account, m, "modifypendingorder");
        String ticket = StubServer.str(m, "TICKET").replace("#", "");
        for (Order o : a.orders) {
            if (String.valueOf(o.ticket).equals(ticket) && o.cmd >= 2 && o.symbol.name.equals(StubServer.str(m, "SYMBOL"))) {
                setPrices(o, m);
                a.version++;
                return o.ticket;
            }
        }
        throw new Fail(9, "订单 " + ticket + " 不存在或已成交");
    }

    /** The account of the message, after checking that it is the logged-in one and that the signature fits the key issued. */
    private Account checked(String account, JsonObject m, String channel) {
        if (account == null || !account.equals(StubServer.str(m, "ACCOUNT"))) throw new Fail(2, "账户与登录不符");
        Account a = get(account);
        if (a.key == null) throw new Fail(3, "未获取交易密钥，请稍后重试");
        String message = channel + "|" + account + "|" + StubServer.str(m, "PRICE") + "|" + StubServer.str(m, "TIMESTAMP");
        byte[] expected = hex(hmac("HmacSHA256", a.key.getBytes(StandardCharsets.UTF_8), message.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, StubServer.str(m, "SIGNATURE").getBytes(StandardCharsets.UTF_8))) throw new Fail(4, "签名错误");
        return a;
    }

    /** Sets price, stop loss and take profit, which must lie on the right side of the market and of the price. */
    private void setPrices(Order o, JsonObject m) {
        double price = number(m, "PRICE", "价格错误");
        double sl = optional(m, "SL"), tp = optional(m, "TP");
        double[] q = market.quote(o.symbol);
        double d = o.symbol.distance;
        boolean far = o.cmd == 2 ? price <= q[1] - d : o.cmd == 3 ? price >= q[0] + d : o.cmd == 4 ? price >= q[1] + d : price <= q[0] - d;
        if (price <= 0 || !far) throw new Fail(8, "委托价格需距现价至少 " + Math.round(d / o.symbol.point) + " 点");
        if (sl > 0 && (o.buy() ? sl >= price : sl <= price)) throw new Fail(8, "止损价格错误");
        if (tp > 0 && (o.buy() ? tp <= price : tp >= price)) throw new Fail(8, "止盈价格错误");
        o.price = price;
        o.sl = sl;
        o.tp = tp;
    }

    private static double number(JsonObject m, String key, String error) {
        try {
            return Double.parseDouble(StubServer.str(m, key));
        } catch (NumberFormatException e) {
            throw new Fail(8, error);
        }
    }

    private static double optional(JsonObject m, String key) {
        return StubServer.str(m, key).isEmpty() ? 0 : number(m, key, "止损止盈价格错误");
    }

    /** After a price step: expired orders go, pending orders that the price reached fill, positions hit at SL/TP close. */
    synchronized void onPrices(long now) {
        for (Account a : accounts.values()) {
            for (Iterator<Order> it = a.orders.iterator(); it.hasNext(); ) {
                Order o = it.next();
                double[] q = market.quote(o.symbol);
                double bid = q[0], ask = q[1];
                if (o.cmd >= 2) {
                    boolean reached = o.cmd == 2 ? ask <= o.price : o.cmd == 3 ? bid >= o.price : o.cmd == 4 ? ask >= o.price : bid <= o.price;
                    if (now >= o.expires) {
                        it.remove();
                        a.version++;
                    } else if (reached) {
                        o.cmd = o.buy() ? 0 : 1;
                        o.price = o.buy() ? ask : bid;
                        a.version++;
                    }
                } else {
                    double close = o.buy() ? bid : ask;
                    boolean stop = o.sl > 0 && (o.buy() ? close <= o.sl : close >= o.sl);
                    boolean take = o.tp > 0 && (o.buy() ? close >= o.tp : close <= o.tp);
                    if (stop || take) {
                        a.balance += profit(o, q);
                        it.remove();
                        a.version++;
                    }
                }
            }
        }
    }

    /** A position's profit in USD at the quote {bid, ask}. */
    private static double profit(Order o, double[] q) {
        double diff = o.buy() ? q[0] - o.price : o.price - q[1];
        double inQuote = diff * o.volume * o.symbol.contract;
        return o.symbol.name.startsWith("USD") ? inQuote / q[0] : inQuote;
    }

    /** The positions' floating profit, or (margin true) their margin, in USD at the account's leverage. */
    private double sum(Account a, boolean margin) {
        double sum = 0;
        for (Order o : a.orders) {
            if (o.cmd >= 2) continue;
            sum += margin ? o.volume * o.symbol.contract * (o.symbol.name.startsWith("USD") ? 1 : o.price) / LEVERAGE
                    : profit(o, market.quote(o.symbol));
        }
        return sum;
    }

    /** The Google authenticator secret to bind (kept until bound), as text and otpauth URI. */
    synchronized JsonObject googleSecret(String account, String guideUrl) {
        Account a = get(account);
        if (a.googleBound) throw new Fail(13009, "已绑定谷歌验证", obj("url", guideUrl, "desctxt", "已绑定谷歌验证，如需更换请先解绑"));
        if (a.secret == null) a.secret = random(20);
        String secret = base32(a.secret);
        return obj("secret", secret, "code", "otpauth://totp/EXMT:" + account + "?secret=" + secret + "&issuer=EXMT",
                "guideUrl", guideUrl);
    }

    /** Checks a 6-digit code for an operation: "bind" binds the secret issued, "unbind" drops it, others need it bound. */
    synchronized void googleVerify(String account, String op, String code, long now) {
        Account a = get(account);
        if (a.secret == null || !a.googleBound && !"bind".equals(op)) throw new Fail(13012, "请先绑定谷歌验证");
        if (!totp(a.secret, code, now)) throw new Fail(13010, "谷歌验证码错误");
        if ("bind".equals(op)) a.googleBound = true;
        if ("unbind".equals(op)) {
            a.googleBound = false;
            a.secret = null;
        }
    }

    /** RFC 6238: HMAC-SHA1 over the 30-second step counter, 6 digits, one step of drift either way. */
    static boolean totp(byte[] key, String code, long now) {
        for (long c = now / 30000 - 1; c <= now / 30000 + 1; c++) {
            byte[] h = hmac("HmacSHA1", key, ByteBuffer.allocate(8).putLong(c).array());
            int off = h[h.length - 1] & 15;
            int bin = ((h[off] & 0x7f) << 24 | (h[off + 1] & 0xff) << 16 | (h[off + 2] & 0xff) << 8 | h[off + 3] & 0xff) % 1_000_000;
            if (String.format(Locale.US, "%06d", bin).equals(code)) return true;
        }
        return false;
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /** RFC 4648 base32 of a whole number of 5-byte groups. */
    static String base32(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte b : bytes) {
            buffer = buffer << 8 | b & 0xff;
            bits += 8;
            while (bits >= 5) {
                sb.append(BASE32.charAt(buffer >> (bits - 5) & 31));
                bits -= 5;
            }
        }
        return sb.toString();
    }

    private byte[] random(int n) {
        byte[] bytes = new byte[n];
        secure.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
