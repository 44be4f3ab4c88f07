// Stand-in for the Umeng share library (not served by any registry): ShareAction.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * One share: opens the share board, or shares to a platform. No platform app can be reached here, so a
 * share reports through the listener that the platform's app is not installed.
 */
public class ShareAction
{
    private static final String TAG = "ShareAction";

    private final Activity activity;

    private final List<SHARE_MEDIA> medias = new ArrayList<>();

    private final List<SnsPlatform> buttons = new ArrayList<>();

    private String text;

    private Object media;

    private SHARE_MEDIA platform;

    private ShareBoardlistener boardListener;

    private UMShareListener shareListener;

    public ShareAction(Activity activity)
    {
        this.activity = activity;
    }

    public ShareAction withText(String text)
    {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web)
    {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image)
    {
        media = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform)
    {
        this.platform = platform;
        return this;
    }

    /** The platforms the board lists, in this order, labelled as PlatformName holds them when the board opens. */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms)
    {
        medias.clear();
        for (SHARE_MEDIA p : platforms)
        {
            medias.add(p);
        }
        return this;
    }

    /** A custom button listed after the platforms; its tap reaches the board listener with this keyword and no platform. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon)
    {
        // The icon and grayIcon arguments are ignored here, so the row shows only showWord, while
        // Umeng draws the named drawables as the button's icon.
        buttons.add(new SnsPlatform(showWord, keyword));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener)
    {
        boardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener)
    {
        shareListener = listener;
        return this;
    }

    /** Builds and shows the board on the main thread, whichever thread calls. */
    public void open(final ShareBoardConfig config)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                openBoard(config);
            }
        });
    }

    private void openBoard(ShareBoardConfig config)
    {
        List<SnsPlatform> rows = new ArrayList<>();
        List<SHARE_MEDIA> rowMedias = new ArrayList<>();
        for (SHARE_MEDIA p : medias)
        {
            rows.add(new SnsPlatform(label(p), p.getName()));
            rowMedias.add(p);
        }
        for (SnsPlatform button : buttons)
        {
            rows.add(button);
            rowMedias.add(null);
        }
        ShareBoard board = new ShareBoard(activity, config, rows, rowMedias, boardListener);
        UMShareAPI.get(activity).setBoard(board);
        board.show();
    }

    public void share()
    {
        Log.d(TAG, "share to " + platform + ": " + text + " " + media);
        if (shareListener == null)
        {
            return;
        }
        shareListener.onStart(platform);
        String name = platform != null ? label(platform) : "the platform";
        shareListener.onError(platform, new IllegalStateException("No app for " + name + " is installed"));
    }

    private static String label(SHARE_MEDIA platform)
    {
        switch (platform)
        {
            case WEIXIN:
                return PlatformName.WEIXIN;
            case WEIXIN_CIRCLE:
                return PlatformName.WEIXIN_CIRCLE;
            default:
                return PlatformName.SINA;
        }
    }
}
