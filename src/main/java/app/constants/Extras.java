/*
 * Collects string key names in one place, mostly snake_case with some camelCase and upper-case
 * values, with further groups in the nested KlineKeys, MallKeys, GesturePrefKeys and SdkPayKeys
 * classes. Each constant is a static final String with a literal value, so Java inlines it into
 * every class that reads it, and a class built against an old value keeps that value until it is
 * recompiled. Keys match only as exact, case-sensitive strings, so changing a value, even only its
 * case, makes it a different key from anything stored under the old one.
 */
package app.constants;

public class Extras {
    /**
     * Distinct from FROM_AUTHEN_PAGE below; the two strings differ, so each is its own key.
     */
    public static final String FROM_AUTHEN_PAGE_AND_AUTO_LOGIN = "from_authen_page_and_auto_login";
    /**
     * IS_FROM_SDK_PAY_PAGE and FROM_SDK_PAY_PAGE are two separate keys, because
     * "is_from_sdk_pay_page" does not match "from_sdk_pay_page".
     */
    public static final String IS_FROM_SDK_PAY_PAGE = "is_from_sdk_pay_page";
    public static final String FROM_SDK_PAY_PAGE = "from_sdk_pay_page";

    public static final String FROM_SDK_PAGE = "from_sdk_page";
    public static final String FROM_AUTHEN_PAGE = "from_authen_page";
    public static final String IS_AUTHEN = "is_authen";//是否来自认证页面
    public static final String VALIDATE_FAIL_AND_EXIT = "validate_fail_and_exit";
    public static final String NEED_FETCH_GESTURE_PWD = "need_fetch_gesture_pwd";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String PHONE = "phone";
    /**
     * Not the same key as GesturePrefKeys.NICKNAME, whose value is "nickname" without the
     * underscore.
     */
    public static final String NICK_NAME = "nick_name";
    public static final String GESTURE_PWD = "gesture_pwd";
    public static final String FROM_LOGIN_PAGE = "from_login_page";
    public static final String NEED_ASK_NEW_VERSION_AUTO = "need_ask_new_version_auto";
    public static final String FINANCIAL_PRO_LIST = "financial_pro_list";
    public static final String SIM_ICCID = "sim_iccid";
    public static final String PRODUCT_DETAIL = "product_detail";
    public static final String COIN_NAME_SUBJECT = "coin_name_subject";
    /**
     * COIN_NAME is "coin_name" while COIN_NAME_CAMEL is "coinName", so they are separate keys.
     */
    public static final String COIN_NAME = "coin_name";
    public static final String GESTURE_VALIDATION_TYPE = "gesture_validation_type";
    public static final String UPDATE_LOGIN_PASS = "update_login_pass";
    public static final String RESET_GESTURE_PWD = "reset_gesture_pwd";
    public static final String IS_TOKEN_VALIDATE = "is_token_validate";
    public static final String PAY_COIN_ID = "pay_coin_id";
    public static final String PAY_COIN_UNIT = "pay_coin_unit";
    public static final String PAY_TYPE = "pay_type";
    public static final String IS_SELECTION_MODE = "is_selection_mode";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String REQUEST_ID = "request_id";
    /**
     * The value is upper case, like NOTE_KEY and SAC_KEY, so a lower-case "coin_address" would not
     * match.
     */
    public static final String COIN_ADDRESS = "COIN_ADDRESS";
    public static final String NOTE_KEY = "NOTE";
    /**
     * Any two constants with the same text are the same key; "id" and "type" are short and
     * generic, so another key with that text would collide with them.
     */
    public static final String ID_KEY = "id";
    public static final String TYPE_KEY = "type";
    public static final String REDELIVERY_AMOUNT = "redelivery_amount";
    public static final String SAC_KEY = "SAC";
    public static final String PUBLIC_NOTICE = "public_notice";
    public static final String CONTENT = "content";
    public static final String DATETIME = "datetime";
    /**
     * Plain "token" key; IS_TOKEN_VALIDATE and SdkPayKeys.T_TOKEN are different keys.
     */
    public static final String TOKEN = "token";
    public static final String PROJECT_NAME = "project_name";
    public static final String AMOUNT = "amount";
    public static final String POSITION = "position";
    public static final String DETAILS = "details";
    /**
     * RECD_ID uses camelCase "recdId", unlike REQUEST_ID "request_id" and ID_KEY "id".
     */
    public static final String RECD_ID = "recdId";
    /**
     * These four related keys differ only by suffix: "coinBalance", "coinBalance_list",
     * "coinBalance_simple" and "coinBalance_simple_list".
     */
    public static final String COIN_BALANCE = "coinBalance";
    public static final String COIN_BALANCE_LIST = "coinBalance_list";
    public static final String COIN_ID = "coin_id";
    public static final String COIN_NAME_CAMEL = "coinName";
    public static final String COIN_BALANCE_SIMPLE = "coinBalance_simple";
    public static final String COIN_BALANCE_SIMPLE_LIST = "coinBalance_simple_list";
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * Kept apart from DEVICE_TOKEN, so the two token values sit under different keys.
     */
    public static final String FIREBASE_DEVICE_TOKEN = "firebase_device_token";

    public static final String SECURITY_KEY = "security_key";
    public static final String CHECK_MSG_OK = "check_msg_ok";

    public static final String FINISH_LOGIN_PAGE = "finish_login_page";
    /**
     * FORCE_LOGOUT and MANUAL_LOGOUT are separate keys, so each can be set or read without
     * touching the other.
     */
    public static final String FORCE_LOGOUT = "force_logout";
    public static final String MANUAL_LOGOUT = "manual_logout";
    public static final String RED_PACKET_SHARE_DATA = "red_packet_share_data";
    public static final String LOCAL_API_LIST = "local_api_list";
    public static final String CHOOSE_SHANGHAI_API = "choose_shanghai_api";
    /**
     * The "sp_" start is part of the value itself, not a prefix that this class adds.
     */
    public static final String SP_CURRENT_API_ADDRESS = "sp_current_api_address";
    //最新的公告数
    public static final String UNREAD_NOTICE_NUM = "unread_notice_num";
    public static final String NEED_UPDATE_UNREAD_NOTICE_NUM_VIEW = "need_update_unread_notice_num_view";


    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String APP_VERSION_NAME = "app_version_name";
    public static final String NEED_UPGRADE = "need_upgrade";
    public static final String LOCALE_LANGUAGE = "locale_language";

    public static final String GOOGLE_VALIDATION_OP = "google_validation_op";
    public static final String NEED_RELOAD_IN_LOGIN_STATE = "need_reload_in_login_state";
    //是否延迟加载数据
    public static final String NEED_LOAD_DELAY = "need_load_delay";
    public static final String NEED_RELOAD = "need_reload";

    //是否是第一次安装的数据上传
    public static final String IS_FIRST_INSTALL_DATA_UPLOAD = "is_first_install_data_upload";
    //第一次安装手机的时间
    public static final String FIRST_INSTALL_TIME = "first_install_time";

    public static final String COUNTRY_REGION_CODE = "country_region_code";

    public static final String CURRENT_DATE_AD_SHOW_TIMES = "current_date_ad_show_times";
    public static final String HENGJIU_PAGE = "hengjiu_page";
    public static final String REGION_RESULT = "region_result";

    public static final String IS_SELL_MODE = "is_sell_mode";
    public static final String SCAN_QRCODE = "scan_qrcode";
    public static final String MONEY_ADDRESS_PAGE_TAG = "money_address_page_tag";
    public static final String PHOTO_ALBUM = "photo_album";

    public static final String NO_REMINDER_OF_NOTIFICATION_AUTHORITY_ASK = "no_reminder_of_notification_authority_ask";
    public static final String APP_TYPE = "app_type";
    /**
     * The trailing underscore separates it from a suffix: joined with "abc" it gives
     * "prefix_disclaimer_abc".
     */
    public static final String PREFIX_DISCLAIMER = "prefix_disclaimer_";
    public static final String ADD_ADDRESS_TAG = "add_address_tag";
    public static final String RED_PACKET_RULE = "red_packet_rule";
    public static final String INVITE_FRIEND_TAG = "invite_friend_tag";

    public static final String TRADE_HISTORY_INFO = "trade_history_info";
    public static final String TRADE_PAGE_POSITION = "trade_page_position";
    public static final String TRADE_EXCHANGE = "trade_exchange";
    public static final String TRADE_TYPE_LIST = "trade_type_list";
    public static final String FLUSH_ORDER_INFO_ENTITY = "flush_order_info_entity";
    public static final String TRADE_ORDER_ENTITY = "trade_order_entity";
    public static final String CURRENCY_SELECT = "currency_select";
    /**
     * A field named UUID can obscure java.util.UUID in a class that static-imports it, because
     * Java reads an ambiguous simple name as the variable first.
     */
    public static final String UUID = "uuid";
    public static final String USER_NAME = "user_name";
    public static final String FORCE_HOME_REFRESH = "force_home_refresh";
    public static final String SYMBOL_SHOW = "symbol_show";
    /**
     * The value is camelCase "jumpUrl", unlike the snake_case "url" of URL and "download_url" of
     * DOWNLOAD_URL.
     */
    public static final String JUMP_URL = "jumpUrl";
    public static final String TICKET = "ticket";
    public static final String IS_ASSETS_VISIBLE = "is_assets_visible";//是否显示资产
    public static final String DOWNLOAD_URL = "download_url";
    /**
     * LAST_COUNT_ABILITY_DATE, COUNT_ABILITY_COUNT and LAST_COUNT_ABILITY_TIME are three separate
     * keys with similar names.
     */
    public static final String LAST_COUNT_ABILITY_DATE = "last_count_ability_date";
    public static final String COUNT_ABILITY_COUNT = "count_ability_count";
    public static final String LAST_COUNT_ABILITY_TIME = "last_count_ability_time";
    public static final String THIRD_APP = "third_app";
    public static final String THIRD_PACKAGE_NAME = "third_package_name";
    public static final String IGNORE_APP_VERSION = "ignore_app_version";

    //验证不通过的原因
    public static final String VALIDATION_REJECTION_REASON = "validation_rejection_reason";
    public static final String NEED_LOGIN = "need_login";
    //sp顶部开始页面图片
    public static final String SP_SPLASH_PIC_URL = "sp_splash_pic_url";
    //sp顶部开始页面跳转
    public static final String SP_SPLASH_JUMP_URL = "sp_splash_jump_url";
    //上一次检查引导页时 的最新版本号
    public static final String LAST_GUIDE_PAGE_CHECKED_VERSION_NAME = "last_guide_page_checked_version_name";
    //第一次显示了默认的引导页
    public static final String FIRST_SHOW_DEFAULT_INTRO_PAGE = "first_show_default_intro_page";

    public static final String PAGE_TURN_NUM = "page_turn_num";

    public static final String USER_INFO_WHOLE_DAO = "user_info_whole_dao";

    //移动到Activity的堆栈最底端
    public static final String MOVE_TO_BACK = "move_to_back";
    public static final String FINISH_CURRENT_PAGE = "finish_current_page";

    /**
     * ADDRESS_SET, ADDRESS_INFO and ADDRESS_INFO_COMBINE are separate keys despite sharing the
     * "address_" start.
     */
    public static final String ADDRESS_SET = "address_set";

    public static final String ADDRESS_INFO = "address_info";
    public static final String ADDRESS_INFO_COMBINE = "address_info_combine";

    public static final String SELECT_POSITION = "select_position";

    /**
     * Declared as inner rather than static nested classes, yet their constant fields are still
     * static and read as Extras.KlineKeys.NAME with no instance of Extras.
     */
    public class KlineKeys {
        public static final String KLINE_TIME_SCOPE = "kline_time_scope";
        public static final String KLINE_TYPE_NAME = "kline_type_name";
        public static final String IS_TIME_DIVISION = "is_time_division";
        public static final String CHILD_POSITION = "child_position";
        public static final String IS_SHOW_CHILD_DRAW = "is_show_child_draw";
        public static final String MAIN_DRAW_TYPE = "main_draw_type";
    }

    public class MallKeys {
        public static final String MALL_TAG = "mall_tag";
        public static final String FROM_MALL = "from_mall";
        public static final String MALL_USER_I = "mall_user_i";
        public static final String MALL_USER_P = "mall_user_p";
    }

    /**
     * Values here mix camelCase with one capitalised value, "ErrorWaitTime"; matching is exact, so
     * keep the case when reusing them.
     */
    public class GesturePrefKeys {
        public static final String GESTURE_PWD_PREF = "gesturePwd";
        public static final String ERROR_WAIT_TIME = "ErrorWaitTime";
        public static final String LAST_ACTIVE_TIME = "lastActiveTime";

        /**
         * ERROR_COUNT and CUR_GESTURE_PWD_ERR_NUM are two different keys, as are ERROR_WAIT_TIME
         * and LAST_GESTURE_PWD_ERR_TIME.
         */
        public static final String ERROR_COUNT = "errorCount";

        public static final String VALIDATE_TIME_SPACE = "validateTimeSpace";

        public static final String CUR_GESTURE_PWD_ERR_NUM = "curGesturePwdErrNum";
        public static final String LAST_GESTURE_PWD_ERR_TIME = "lastGesturePwdErrTime";
        public static final String NICKNAME = "nickname";
        public static final String LOGIN_ERROR_MSG = "loginErrorMsg";
        public static final String MODIFY_ERROR_MSG = "modifyErrorMsg";
    }

    /**
     * SDK_PAY_RESULT_ENTITY and SDK_PAY_ENTITY differ only by "result_", so a slip between them
     * silently selects the other key.
     */
    public class SdkPayKeys {
        public static final String T_TOKEN = "t_token";
        public static final String SCHEME = "scheme";
        public static final String SDK_PAY_RESULT_ENTITY = "sdk_pay_result_entity";
        public static final String SDK_PAY_ENTITY = "sdk_pay_entity";
    }
}
