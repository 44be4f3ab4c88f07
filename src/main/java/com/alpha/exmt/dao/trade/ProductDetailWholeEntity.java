/*
 * Holds the whole symbol-info reply as strings, including open, close, high, low, bid and ask
 * prices and the trade limits. Nothing is converted here, so callers must parse numbers and digits
 * themselves.
 */
package com.alpha.exmt.dao.trade;

/**
 * Full info of one symbol (symbol info request): names, link, watchlist flag, digits, prices and trade limits.
 */
public class ProductDetailWholeEntity {
    /**
     * Values of symbolAdded, the same pair that ProductDetailEntity uses: "111" means on the
     * watchlist, "100" means not.
     */
    public static final String TYPE_OF_ADDED = "111";
    public static final String TYPE_OF_NOT_ADD = "100";

    public String symbol;
    public String symbolName;
    public String symbolShow;
    public String symbolLink;
    public String symbolAdded;
    public String digits;
    public String openPrice;
    public String closePrice;
    public String highPrice;
    public String lowPrice;
    public String bidPrice;
    public String askPrice;
    public String LASTPRICE;
    public String timeStamp;
    /**
     * Trade limits stay strings, so callers must parse them before comparing volumes or distances.
     */
    public String minTrade;
    public String maxTrade;
    public String tradeStep;
    public String stopLimitDistance;
}
