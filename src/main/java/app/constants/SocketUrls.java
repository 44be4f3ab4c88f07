/*
 * Builds WebSocket endpoint addresses by appending path names to one base wss address when the
 * class initializes.
 */
package app.constants;

/**
 * ws 相关地址
 */

public class SocketUrls {
    /**
     * Not final: reassigning it later changes what getBaseUrl() returns but not the URLs below,
     * which were concatenated once during class initialization.
     */
    public static String BASE_WS_URL = "wss://wss1.trading.example/";

    public static String getBaseUrl() {
        return BASE_WS_URL;
    }

    public static String KLINE_HISTORY_URL = getBaseUrl() + "hisklineprice";
    public static String PRICE_URL = getBaseUrl() + "price";
    public static String SUB_KLINE_PRICE_URL = getBaseUrl() + "subklineprice";
    public static String OPEN_ORDER_URL = getBaseUrl() + "openorder";
    public static String OPEN_PENDING_ORDER_URL = getBaseUrl() + "openpendingorder";
    public static String MODIFY_PENDING_ORDER_URL = getBaseUrl() + "modifypendingorder";
    public static String MODIFY_ORDER_URL = getBaseUrl() + "modifyorder";
    public static String DELETE_PENDING_ORDER_URL = getBaseUrl() + "deletependingorder";
    public static String CLOSE_ORDER_URL = getBaseUrl() + "closeorder";
    public static String POSITION_URL = getBaseUrl() + "position";
    public static String SUB_POSITION_URL = getBaseUrl() + "subposition";
    public static String ORDER_BOOK_URL = getBaseUrl() + "ws/orderbook";

}
