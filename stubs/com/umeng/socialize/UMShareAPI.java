// Stand-in for the Umeng share library (not served by any registry): UMShareAPI.
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.shareboard.ShareBoard;

import java.util.Map;
import java.util.WeakHashMap;

/** The share service of one screen: it holds the share board open on that screen until released. */
public class UMShareAPI
{
    private static final Map<Context, UMShareAPI> instances = new WeakHashMap<>();

    private ShareBoard board;

    public static synchronized UMShareAPI get(Context context)
    {
        UMShareAPI api = instances.get(context);
        if (api == null)
        {
            api = new UMShareAPI();
            instances.put(context, api);
        }
        return api;
    }

    void setBoard(ShareBoard board)
    {
        if (this.board != null && this.board != board)
        {
            this.board.dismiss();
        }
        this.board = board;
    }

    /** Closes the screen's share board, if open, and forgets the screen. */
    public void release()
    {
        if (board != null)
        {
            board.dismiss();
            board = null;
        }
        synchronized (UMShareAPI.class)
        {
            instances.values().remove(this);
        }
    }
}
