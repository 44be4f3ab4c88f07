// Stand-in for the Umeng share library (not served by any registry): SHARE_MEDIA.
package com.umeng.socialize.bean;

import java.util.Locale;

/** The share platforms. */
public enum SHARE_MEDIA
{
    /**
     * Umeng's enum lists many more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA;

    public String getName()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
