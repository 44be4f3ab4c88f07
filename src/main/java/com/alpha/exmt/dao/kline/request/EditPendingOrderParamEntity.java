/*
 * Carries every field of one modify message as public values that the constructor fills at once.
 * Prices, stop loss, take profit and volume are kept as strings, and only the timestamp is
 * numeric.
 */
package com.alpha.exmt.dao.kline.request;

/**
 * Message of the modify socket that changes a pending order's price, stop loss and take profit, signed.
 */
public class EditPendingOrderParamEntity {
    public String SYMBOL;
    public String TICKET;
    public String CMD;
    public String ACCOUNT;
    public String PRICE;
    public String SL;
    public String TP;
    public String SIGNATURE;
    public String VOLUME;
    public long TIMESTAMP;

    /**
     * The signature is taken as an argument, so the caller must have it before this object exists,
     * whereas OpenOrderParamEntity receives its signature later through a setter.
     */
    public EditPendingOrderParamEntity(String symbol, String ticket, String cmd, String account, String price,
                                       String sl, String tp, String signature, String volume, long timestamp) {
        this.SYMBOL = symbol;
        this.TICKET = ticket;
        this.CMD = cmd;
        this.ACCOUNT = account;
        this.PRICE = price;
        this.SL = sl;
        this.TP = tp;
        this.SIGNATURE = signature;
        this.VOLUME = volume;
        this.TIMESTAMP = timestamp;
    }
}
