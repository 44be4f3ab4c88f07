/*
 * Holds one symbol row as strings from the server plus quote values set later. The lower-case
 * fields mirror the list reply. The upper-case and trailing fields carry the live bid, ask, last
 * price, spread and two integer comparison results.
 */
package com.alpha.exmt.dao.trade;

/**
 * A symbol of the quotes lists: server data (names, close price, change rate, digits, watchlist flag) and the live quote fields.
 */
public class ProductDetailEntity {
    /**
     * Values of symbol_added: "111" means the symbol is on the watchlist, "100" means it is not.
     */
    public static final String TYPE_OF_ADDED = "111";
    public static final String TYPE_OF_NOT_ADD = "100";

    public String symbol;
    public String symbol_show;
    public String symbol_name;
    public String symbol_added;
    public String logoUrl;
    public String digits;
    public String close_price;
    public String price_rate;

    /**
     * Quote fields that live prices fill in, unlike the server fields above.
     */
    public String BID;
    public String ASK;
    public String LASTPRICE;
    public String priceChangeRatio;
    public String spread;
    public String optionalTimestamp;
    public int buyPriceComparision;
    public int sellPriceComparision;
}
