// Part of the server stand-in (stub.server): the symbols and their prices.
package stub.server;

import static stub.server.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The symbols of symbols.csv and their bid prices, which move by a seeded random walk; the price
 * series is kept as one bar per minute, from which the bars of every period are built.
 */
final class Market {
    static final long SEED = 20240501L;
    /** Relative size of one step of the walk (one step per server tick). */
    static final double STEP = 1.5e-5;
    static final long MINUTE = 60_000L;
    static final int HISTORY_DAYS = 14, MAX_BARS = 30 * 1440;

    /** One row of the data file, with the current bid and the minute bars {time, open, high, low, close, ticks}. */
    static final class Symbol {
        String name, show, title, group;
        int digits;
        double point, spread, minTrade, maxTrade, tradeStep, distance, contract, bid;
        boolean watch;
        long time;
        final List<double[]> bars = new ArrayList<>();

        String fmt(double price) {
            return String.format(Locale.US, "%." + digits + "f", price);
        }

        double round(double price) {
            return BigDecimal.valueOf(price).setScale(digits, RoundingMode.HALF_UP).doubleValue();
        }

        double ask() {
            return round(bid + spread);
        }
    }

    private final Random random = new Random(SEED);
    final Map<String, Symbol> symbols = new LinkedHashMap<>();

    Market(long now) throws IOException {
        long first = (now / MINUTE - HISTORY_DAYS * 1440L) * MINUTE;
        for (String[] f : readCsv()) {
            Symbol s = new Symbol(); // columns as in the file's header
            s.name = f[0];
            s.show = f[1];
            s.title = f[2];
            s.group = f[3];
            s.digits = Integer.parseInt(f[4]);
            s.point = Math.pow(10, -s.digits);
            double[] v = Arrays.stream(f, 6, 12).mapToDouble(Double::parseDouble).toArray();
            s.spread = v[0] * s.point;
            s.minTrade = v[1];
            s.maxTrade = v[2];
            s.tradeStep = v[3];
            s.distance = v[4] * s.point;
            s.contract = v[5];
            s.watch = "1".equals(f[12]);
            symbols.put(s.name, s);
            double p = s.round(Double.parseDouble(f[5]));
            for (long t = first; t < now / MINUTE * MINUTE; t += MINUTE) { // the history: 6 steps a minute, each as large as 20 ticks
                double[] bar = {t, p, p, p, p, 120};
                for (int i = 0; i < 6; i++) {
                    p = s.round(p * (1 + STEP * Math.sqrt(20) * random.nextGaussian()));
                    bar[2] = Math.max(bar[2], p);
                    bar[3] = Math.min(bar[3], p);
                }
                bar[4] = p;
                s.bars.add(bar);
            }
            s.bid = p;
            s.time = now;
        }
    }

    /** The rows of symbols.csv, from the class path or else from the source tree. */
    private static List<String[]> readCsv() throws IOException {
        InputStream in = Market.class.getResourceAsStream("symbols.csv");
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in != null ? in
                : new FileInputStream("stubs/stub/server/symbols.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#") && !line.startsWith("symbol,")) {
                    rows.add(line.trim().split("\\s*,\\s*"));
                }
            }
        }
        return rows;
    }

    Symbol symbol(String name) {
        return name == null ? null : symbols.get(name);
    }

    /** One step of the walk for every symbol; the minute bar of now takes the new price. */
    synchronized void step(long now) {
        for (Symbol s : symbols.values()) {
            double prev = s.bid;
            s.bid = s.round(s.bid * (1 + STEP * random.nextGaussian()));
            s.time = now;
            double[] last = s.bars.get(s.bars.size() - 1);
            if (last[0] < now / MINUTE * MINUTE) {
                s.bars.add(new double[]{now / MINUTE * MINUTE, prev, Math.max(prev, s.bid), Math.min(prev, s.bid), s.bid, 1});
                if (s.bars.size() > MAX_BARS) s.bars.remove(0);
            } else {
                last[2] = Math.max(last[2], s.bid);
                last[3] = Math.min(last[3], s.bid);
                last[4] = s.bid;
                last[5]++;
            }
        }
    }

    /** {bid, ask} now. */
    synchronized double[] quote(Symbol s) {
        return new double[]{s.bid, s.ask()};
    }

    /** The newest count bars of a period (minutes), newest first, built from the minute bars. */
    synchronized List<double[]> bars(Symbol s, int period, int count) {
        long length = period * MINUTE;
        List<double[]> out = new ArrayList<>();
        double[] bar = null;
        for (int i = s.bars.size() - 1; i >= 0 && out.size() <= count; i--) {
            double[] m = s.bars.get(i);
            double start = (long) m[0] / length * length;
            if (bar == null || bar[0] != start) {
                bar = m.clone();
                bar[0] = start;
                out.add(bar);
            } else {
                bar[1] = m[1];
                bar[2] = Math.max(bar[2], m[2]);
                bar[3] = Math.min(bar[3], m[3]);
                bar[5] += m[5];
            }
        }
        return out.size() > count ? out.subList(0, count) : out;
    }

    /** A bar as the K-line sockets send it (KLineEntity). */
    JsonObject barJson(Symbol s, double[] b) {
        return obj("SYMBOL", s.name, "TIMESTAMP", String.valueOf((long) b[0]), "OPEN", b[1], "HIGH", b[2], "LOW", b[3],
                "CLOSE", b[4], "VOLUME", b[5], "BID", s.fmt(b[4]), "ASK", s.fmt(b[4] + s.spread), "LASTPRICE", s.fmt(b[4]));
    }

    /** A quote tick (KLineEntity): bid, ask, time, and the day's open, high, low and volume. */
    synchronized JsonObject tick(Symbol s) {
        JsonObject o = barJson(s, bars(s, 1440, 1).get(0));
        o.addProperty("TIMESTAMP", String.valueOf(s.time));
        o.addProperty("ASK", s.fmt(s.ask()));
        return o;
    }

    /** The close of the previous day (the day's open when the series starts today). */
    private double previousClose(Symbol s) {
        List<double[]> days = bars(s, 1440, 2);
        return days.size() > 1 ? days.get(1)[4] : days.get(0)[1];
    }

    /** A symbol of the quotes lists (ProductDetailEntity); price_rate is the change since the previous close. */
    synchronized JsonObject product(Symbol s, boolean added) {
        double close = previousClose(s);
        return obj("symbol", s.name, "symbol_show", s.show, "symbol_name", s.title, "symbol_added", added ? "111" : "100",
                "digits", String.valueOf(s.digits), "close_price", s.fmt(close),
                "price_rate", String.format(Locale.US, "%.6f", (s.bid - close) / close),
                "BID", s.fmt(s.bid), "ASK", s.fmt(s.ask()), "LASTPRICE", s.fmt(s.bid));
    }

    /** The full info of a symbol (ProductDetailWholeEntity), with its trade limits. */
    synchronized JsonObject detail(Symbol s, boolean added, String link) {
        double[] today = bars(s, 1440, 1).get(0);
        return obj("symbol", s.name, "symbolName", s.title, "symbolShow", s.show, "symbolLink", link,
                "symbolAdded", added ? "111" : "100", "digits", String.valueOf(s.digits), "openPrice", s.fmt(today[1]),
                "closePrice", s.fmt(previousClose(s)), "highPrice", s.fmt(today[2]), "lowPrice", s.fmt(today[3]),
                "bidPrice", s.fmt(s.bid), "askPrice", s.fmt(s.ask()), "LASTPRICE", s.fmt(s.bid),
                "timeStamp", String.valueOf(s.time), "minTrade", trim(s.minTrade), "maxTrade", trim(s.maxTrade),
                "tradeStep", trim(s.tradeStep), "stopLimitDistance", String.valueOf(Math.round(s.distance / s.point)));
    }

    /** An order-book snapshot (DepthDataDao): ten levels a side, stepping out from the bid and the ask. */
    synchronized JsonObject depth(Symbol s) {
        return obj("symbol", s.name, "bids", levels(s, s.bid, -1), "asks", levels(s, s.ask(), 1));
    }

    private JsonArray levels(Symbol s, double from, int side) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonArray level = new JsonArray();
            level.add(s.fmt(s.round(from + side * i * 5 * s.point)));
            level.add(trim(Math.round((1 + random.nextInt(200)) * s.minTrade / s.tradeStep) * s.tradeStep));
            list.add(level);
        }
        return list;
    }

    static String trim(double v) {
        return BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
