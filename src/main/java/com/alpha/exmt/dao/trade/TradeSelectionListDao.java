/*
 * Wraps the watchlist payload, a list of symbol rows, in result, beside BaseErr's error fields.
 */
package com.alpha.exmt.dao.trade;

import com.alpha.exmt.dao.BaseErr;

import java.util.List;

/**
 * Reply to the watchlist request: the user's symbols.
 */
public class TradeSelectionListDao extends BaseErr {
    public Result result;

    /** The data part of the reply. */
    public static class Result {
        public List<ProductDetailEntity> list;
    }
}
