/*
 * Each level is a list of two strings, price first and amount second, which is how DepthDataHelper
 * reads it.
 */
package com.alpha.exmt.dao.kline.depth;

import java.util.List;

/**
 * Order-book snapshot of a symbol: bid and ask levels, each as [price, amount].
 */
public class DepthDataDao {
    public String symbol;
    public List<List<String>> bids;
    public List<List<String>> asks;
}
