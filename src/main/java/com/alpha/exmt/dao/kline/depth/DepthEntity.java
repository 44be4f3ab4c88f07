/*
 * Holds one price level of an order-book side as display strings, with its cumulative share as a
 * double and a flag for which side it belongs to.
 */
package com.alpha.exmt.dao.kline.depth;

/**
 * One order-book row: price, amount, the amount summed up to this level and its share of the side's total (0..1).
 */
public class DepthEntity {
    public String price;
    public String amount;
    public String total;
    public double ratio;
    public boolean buy;
}
