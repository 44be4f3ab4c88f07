/*
 * Converts between prices and points for a symbol whose digits arrive as text: calculateDistance
 * gives the spread, updateSpread and updatePriceState store it on a ProductDetailEntity, and
 * getSpacing turns points back into a price difference.
 */
package app.main.core.util.price;

import com.alpha.exmt.dao.trade.ProductDetailEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price arithmetic in points of a symbol (one point = 10^-digits): the spread and the minimum distance of a pending order.
 */
public class PriceUtils {

    /** The spread in points, (ask - bid) * 10^digits, e.g. digits "5", ask "1.10012", bid "1.10000" give "12"; "-" when a value is missing. */
    public static String calculateDistance(String digits, String ask, String bid) {
        try {
            int n = Integer.parseInt(digits.trim());
            // stripTrailingZeros drops decimals left after the shift, so "12.0" shows as "12"; a
            // bid above the ask gives a negative count.
            return new BigDecimal(ask.trim()).subtract(new BigDecimal(bid.trim())).movePointRight(n)
                    .stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "-";
        }
    }

    /** Sets the row's spread from the given ask and bid. */
    public static void updateSpread(ProductDetailEntity entity, String ask, String bid) {
        // If digits is a null reference, String.valueOf yields "null", which fails to parse and
        // stores "-".
        entity.spread = calculateDistance(String.valueOf(entity.digits), ask, bid);
    }

    public static void updatePriceState(ProductDetailEntity entity, String ask, String bid) {
        updateSpread(entity, ask, bid);
    }

    /** A distance in points as a price difference: digits "5", distance "50" give "0.00050"; "0" when a value is missing. */
    public static String getSpacing(String digits, String points) {
        try {
            int n = Integer.parseInt(digits.trim());
            // A fractional point count is rounded at the symbol's decimals: "0.5" at digits 5
            // gives 0.000005, rounded HALF_UP to "0.00001".
            return new BigDecimal(points.trim()).movePointLeft(n).setScale(n, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
