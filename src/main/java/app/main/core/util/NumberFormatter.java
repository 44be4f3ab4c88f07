/*
 * Rounds a price string to a symbol's decimals; the int overload does the BigDecimal work, the
 * String overload parses the digits first and falls back to StringUtils.formatPrice when they are
 * no number.
 */
package app.main.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.common.core.util.StringUtils;

/**
 * Formats a price or amount to a fixed number of decimals (the symbol's digits), rounding half-up; "-" when it is no number.
 */
public class NumberFormatter {

    public static String format(String value, int digits) {
        try {
            // HALF_UP with padding: "1.23456" at 3 gives "1.235", "1.2" at 4 gives "1.2000"; a
            // null or non-numeric value gives "-".
            return new BigDecimal(value.trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "-";
        }
    }

    /** Digits as text, as the symbol data carries them; without valid digits the value is shown as it is. */
    public static String format(String value, String digits) {
        int n;
        try {
            n = Integer.parseInt(digits.trim());
        } catch (RuntimeException e) {
            return StringUtils.formatPrice(value);
        }
        return format(value, n);
    }
}
