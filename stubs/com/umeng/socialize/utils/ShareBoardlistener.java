// Stand-in for the Umeng share library (not served by any registry): ShareBoardlistener.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/** Hears a tap on the share board: a platform, or a custom button (then the SHARE_MEDIA is null). */
public interface ShareBoardlistener
{
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia);
}
