/*
 * Builds web page addresses by joining a hash-route base with page paths and a title-bar query
 * parameter.
 */
package app.constants;

/**
 * 可切换的 三个Tab WebView Url， 以及不可切换页面 登录、交易、交易记录 WebView Url
 */

public class WebUrls {
    /**
     * Everything after "#" is a URL fragment, so page paths and their queries stay in the browser
     * and are not sent to the server.
     */
    public static final String WEB_BASE_URL = "https://mobile.trading.example/#/";
    /**
     * Joined with "?" when the path has no query yet and "&" when it has one, so LOGIN_JL_URL ends
     * in "login?jL=1&hideTitleBar=1".
     */
    public static final String HIDE_TITLE_BAR_PARAM = "hideTitleBar=1";
    /**
     * The array is not final and its elements can be replaced, unlike the final strings below.
     */
    public static String[] TAB_URLS = {WEB_BASE_URL + "home", WEB_BASE_URL + "news", WEB_BASE_URL + "user"};

    public static final String LOGIN_URL = WebUrls.WEB_BASE_URL + "login" + "?" + HIDE_TITLE_BAR_PARAM;
    //交易页面
    public static final String TRADING_URL = WEB_BASE_URL + "trading" + "?" + HIDE_TITLE_BAR_PARAM;
    //登录界面
    public static final String LOGIN_JL_URL = WEB_BASE_URL + "login?jL=1" + "&" + HIDE_TITLE_BAR_PARAM;
    public static final String HISTORY_TRADE_URL = WEB_BASE_URL + "historyInfo?type=1" + "&" + HIDE_TITLE_BAR_PARAM;
    public static final String HISTORY_ORDER_URL = WEB_BASE_URL + "historyInfo?type=2" + "&" + HIDE_TITLE_BAR_PARAM;
    public static final String HISTORY_TYPE4_URL = WEB_BASE_URL + "historyInfo?type=4" + "&" + HIDE_TITLE_BAR_PARAM;
    public static final String GOLDEN_CASH_URL = WEB_BASE_URL + "cash?type=golden" + "&" + HIDE_TITLE_BAR_PARAM;
}
