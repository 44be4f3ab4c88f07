/*
 * Implements Serializable, so an instance can be put into an Intent or Bundle extra. Every value
 * is a string, cmd included, so callers compare it against "0" to "5".
 */
package com.alpha.exmt.dao.trade;

import java.io.Serializable;

/**
 * A position or pending order of the account (cmd 0 buy, 1 sell, 2 buy limit, 3 sell limit, 4 buy stop, 5 sell stop).
 */
public class TradeOrderEntity implements Serializable {
    public String ticket;
    public String symbol;
    public String symbolShow;
    public String cmd;
    public String volume;
    public String openPrice;
    public String sl;
    public String tp;
}
