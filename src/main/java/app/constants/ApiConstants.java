/*
 * Gathers shared constants: integer codes with 200 as success, state codes held both as strings
 * and as ints, fixed web addresses, a query-parameter prefix and trade action keys, plus two
 * mutable static strings.
 */
package app.constants;

public class ApiConstants {
    public final static int SUCCESS_CODE = 200;

    public final static int CODE_40008 = 40008;
    public final static int CODE_402 = 402;
    public final static int CODE_13009 = 13009;
    public final static int CODE_13012 = 13012;
    public final static int CODE_13013 = 13013;
    public final static int CODE_13008 = 13008;
    public final static int CODE_70000 = 70000;
    public final static int CODE_13014 = 13014;
    public final static int CODE_13010 = 13010;
    public final static int CODE_40011 = 40011;
    /**
     * The only negative code, so compare with it as -40022, not 40022.
     */
    public final static int CODE_NEG_40022 = -40022;
    public final static int CODE_20004 = 20004;
    public final static int CODE_40012 = 40012;


    /**
     * StateCodes holds its values as strings, so they match text such as "1", not the int 1 in
     * StatusCodes.
     */
    public static class StateCodes {
        public static final String STATE_MINUS_ONE = "-1";
        public static final String STATE_ZERO = "0";
        public static final String STATE_ONE = "1";
        public static final String STATE_TWO = "2";
    }

    public static class StatusCodes {
        public static final int CODE_0 = 0;
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
    }


    /**
     * Two literals are joined into one address whose query string carries Expires, OSSAccessKeyId
     * and Signature parameters.
     */
    public static final String APK_DOWNLOAD_URL = "https://downloads.example/Android/app.apk" +
            "?Expires=1525772311&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE";
    public static final String SITE_URL = "https://portal.example/";
    public static final String WEBSITE_URL = "http://www.exchange.example";
    /**
     * Not final, unlike the addresses around it, so code can reassign it at runtime.
     */
    public static String PROTOCOL_URL = "https://pages.wallet.example/protocol.html";
    public static final String NO_RESPONSIBILITY_URL = "https://pages.info.example/no_responsibility.html";

    /**
     * Ends with "=", so a value is appended right after it.
     */
    public static final String BANNER_RIGHT_BUTTON_TEXT_PARAM = "bannerRightButtonText=";


    public static class ConfigHolder {
        /**
         * Mutable static that starts empty; ConfigHolder and TradeActionKeys each have their own
         * separate CACHED_VALUE.
         */
        public static String CACHED_VALUE = "";

    }


    public static class TradeActionKeys {
        public static final String BIND = "bind";
        public static final String UNBIND = "unbind";
        public static final String SUSPEND = "suspend";
        public static final String OPEN = "open";
        public static String CACHED_VALUE = "";
    }



}
