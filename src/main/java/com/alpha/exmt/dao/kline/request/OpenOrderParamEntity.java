/*
 * Carries every field of one open-pending-order message, all strings except the numeric timestamp.
 * The constructor sets everything but the signature, which is added by a separate call once the
 * other fields are in place.
 */
package com.alpha.exmt.dao.kline.request;

/**
 * Message of the pending-order socket that opens a pending order (cmd 2/3 limit, 4/5 stop; expiry "0" week, "1" day), signed.
 */
public class OpenOrderParamEntity {
    public String REQUESTID;
    public String CMD;
    public String ACCOUNT;
    public String SYMBOL;
    public String VOLUME;
    public String PRICE;
    public String SL;
    public String TP;
    public String EXPIRETYPE;
    public long TIMESTAMP;
    public String SIGNATURE;

    /**
     * Leaves SIGNATURE null, so setSIGNATURE has to be called before the message is complete.
     */
    public OpenOrderParamEntity(String requestId, String cmd, String account, String symbol, String volume,
                                String price, String sl, String tp, String expireType, long timestamp) {
        this.REQUESTID = requestId;
        this.CMD = cmd;
        this.ACCOUNT = account;
        this.SYMBOL = symbol;
        this.VOLUME = volume;
        this.PRICE = price;
        this.SL = sl;
        this.TP = tp;
        this.EXPIRETYPE = expireType;
        this.TIMESTAMP = timestamp;
    }

    /**
     * Sets the signature after construction, when all the values it may be computed over are
     * already held by this object.
     */
    public void setSIGNATURE(String signature) {
        this.SIGNATURE = signature;
    }
}
