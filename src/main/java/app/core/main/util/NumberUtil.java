/*
 * Exact decimal add, subtract, divide and round on prices, as strings or doubles. The string
 * methods parse with BigDecimal and answer "" on any parse failure; the double methods go through
 * BigDecimal.valueOf so decimal input survives as written.
 */
package app.core.main.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices and money (BigDecimal, half-up rounding).
 */
public class NumberUtil {

    /** a + b keeping the decimals of the operands ("1.10012" + "0.00050" = "1.10062"); "" when either is no number. */
    public static String add(String a, String b) {
        // A null operand fails at trim and an unparseable one in the BigDecimal constructor; both
        // are RuntimeExceptions and give "".
        try {
            return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** a - b keeping the decimals of the operands; "" when either is no number. */
    public static String subtract(String a, String b) {
        try {
            return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * valueOf uses the double's shortest decimal text, so 0.3 - 0.1 gives 0.2 rather than
     * 0.19999999999999998.
     */
    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double divide(double a, double b, int scale) {
        // A b of 0 makes divide throw ArithmeticException, which is not caught here.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(double value, int scale) {
        return scale(value, scale).doubleValue();
    }

    /** The value with exactly {@code scale} decimals (12.3, 2 gives 12.30). */
    public static BigDecimal scale(double value, int scale) {
        // HALF_UP works on the decimal text, so 2.675 at scale 2 gives 2.68; NaN or infinity
        // throws NumberFormatException from valueOf.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
    }
}
