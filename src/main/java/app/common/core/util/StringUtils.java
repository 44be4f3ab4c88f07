/*
 * Null-tolerant string checks, plus helpers that turn server numbers and timestamps into text for
 * display. Each parser catches RuntimeException, so null, blank or malformed input never throws.
 * Instead, round and formatTime return the input itself, formatPrice returns a dash, and
 * getDecimalFormat falls back to two decimals.
 */
package app.common.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and the number, price, date and time texts the screens show.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Rounds a decimal text half-up to {@code scale} places ("5.016", 2 gives "5.02"); text that is no number comes back as it is. */
    public static String round(String value, int scale) {
        try {
            // trim lets padded text parse. A null value throws NullPointerException, which is
            // caught below, so null comes back as null. toPlainString avoids exponent form, so
            // "1E+3" with scale 2 gives "1000.00".
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return value;
        }
    }

    public static String formatScale(String value, int scale) {
        return round(value, scale);
    }

    /** The latest price as plain decimal text, "-" when there is none. */
    public static String formatPrice(String price) {
        try {
            // No scale is applied, so the digits stay as sent: "0.50" stays "0.50".
            return new BigDecimal(price.trim()).toPlainString();
        } catch (RuntimeException e) {
            return "-";
        }
    }

    /** A DecimalFormat pattern with {@code digits} decimals ("3" gives "0.000"); "0.00" when digits is no number. */
    public static String getDecimalFormat(String digits) {
        int n;
        try {
            n = Integer.parseInt(digits.trim());
        } catch (RuntimeException e) {
            n = 2;
        }
        // The first added digit also brings the point, so 0 gives "0", 1 gives "0.0", and a
        // negative count also gives "0".
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < n; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return pattern.toString();
    }

    /** A timestamp (epoch milliseconds, or seconds when it has 10 digits or fewer) as "yyyy-MM-dd HH:mm:ss"; other text unchanged. */
    public static String formatTime(String time) {
        try {
            long t = Long.parseLong(time.trim());
            // Values under 10^11 are taken as seconds, so 1700000000 becomes 1700000000000 ms.
            // Thirteen-digit millisecond values are left alone.
            if (t < 100000000000L) t *= 1000;
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between threads. The device's default time zone applies.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(t));
        } catch (RuntimeException e) {
            return time;
        }
    }

    /** Today's date as "yyyy-MM-dd". */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
