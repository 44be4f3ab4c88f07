/*
 * Converts raw string levels into DepthEntity rows for one side of the book; its single static
 * method parses, sorts and accumulates the levels.
 */
package com.alpha.exmt.dao.kline.depth;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the raw order-book levels into rows for the depth lists.
 */
public class DepthDataHelper {

    /**
     * Orders the levels from the best price outward (bids high to low, asks low to high), skips
     * malformed ones, and gives each row the amount summed so far and its share of the whole side.
     * Null input gives null.
     */
    public static List<DepthEntity> formatDepthData(List<List<String>> levels, boolean isBuy) {
        if (levels == null) {
            return null;
        }
        // Each kept level becomes a BigDecimal pair [price, amount], so the sort and the running
        // sum are exact.
        List<BigDecimal[]> valid = new ArrayList<>();
        for (List<String> level : levels) {
            // Levels with fewer than two entries or with a null price or amount are dropped;
            // entries beyond the second are ignored.
            if (level == null || level.size() < 2 || level.get(0) == null || level.get(1) == null) {
                continue;
            }
            try {
                valid.add(new BigDecimal[]{new BigDecimal(level.get(0).trim()), new BigDecimal(level.get(1).trim())});
            } catch (NumberFormatException e) {
                // not a number: the level is skipped
            }
        }
        // Bids at prices 10, 12 and 11 come out as 12, 11, 10, and asks at the same prices as 10,
        // 11, 12.
        Collections.sort(valid, (a, b) -> isBuy ? b[0].compareTo(a[0]) : a[0].compareTo(b[0]));

        List<DepthEntity> rows = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal[] level : valid) {
            // Running total from the best price outward: amounts 2, 3 and 5 give totals 2, 5 and
            // 10.
            sum = sum.add(level[1]);
            DepthEntity row = new DepthEntity();
            row.price = level[0].toPlainString();
            row.amount = level[1].toPlainString();
            row.total = sum.toPlainString();
            row.buy = isBuy;
            rows.add(row);
        }
        for (DepthEntity row : rows) {
            // Each row's total is divided by the side's total, so the totals 2, 5 and 10 give 0.2,
            // 0.5 and 1.0. A sum that is zero or negative gives 0 instead of a division.
            row.ratio = sum.signum() > 0 ? new BigDecimal(row.total).doubleValue() / sum.doubleValue() : 0;
        }
        return rows;
    }
}
