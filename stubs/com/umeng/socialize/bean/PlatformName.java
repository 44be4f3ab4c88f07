// Stand-in for the Umeng share library (not served by any registry): PlatformName.
package com.umeng.socialize.bean;

/** The share board's platform labels; the app sets them in its language before opening the board. */
public class PlatformName
{
    public static String WEIXIN = "微信";

    public static String WEIXIN_CIRCLE = "微信朋友圈";

    public static String SINA = "新浪微博";
}
