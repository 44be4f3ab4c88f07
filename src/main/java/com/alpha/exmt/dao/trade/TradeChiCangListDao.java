/*
 * Wraps the positions-and-orders payload in result, beside BaseErr's error fields. Balance and
 * used margin are strings and are not parsed here.
 */
package com.alpha.exmt.dao.trade;

import com.alpha.exmt.dao.BaseErr;

import java.util.List;

/**
 * Reply to the "pendingOrder" request: the account's positions and pending orders, its balance and used margin.
 */
public class TradeChiCangListDao extends BaseErr {
    public TradeChiCangResult result;

    /** The data part of the reply. */
    public static class TradeChiCangResult {
        public List<TradeOrderEntity> list;
        public String balance;
        public String usedAmount;
    }
}
