/*
 * A two-field message object whose constructor sets both values as given; nothing here checks that
 * the flag is "1" or "0" or that the account is present.
 */
package com.alpha.exmt.dao.kline.request;

/**
 * Message of the personal socket: subscribe ("1") or unsubscribe ("0") the position stream of an account.
 */
public class ChiCangParamEntity {
    public String ACCOUNT;
    public String SUBSCRIBE;

    public ChiCangParamEntity(String account, String subscribe) {
        this.ACCOUNT = account;
        this.SUBSCRIBE = subscribe;
    }
}
