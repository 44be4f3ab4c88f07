// Stand-in for the Umeng share library (not served by any registry): ShareBoard.
package com.umeng.socialize.shareboard;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

/** The share board: one row per platform and custom button, then a cancel row; a tap closes it and goes to the listener. */
public class ShareBoard extends Dialog
{
    /** rows and medias run in step; a custom button's media is null. */
    public ShareBoard(Activity activity, ShareBoardConfig config, List<SnsPlatform> rows, List<SHARE_MEDIA> medias,
            ShareBoardlistener listener)
    {
        // This board is a Dialog, while Umeng's ShareBoard is a PopupWindow, so the config's
        // PopupWindow dismiss listener is passed on through the dialog's own dismiss listener
        // below.
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(config.titleText))
        {
            list.addView(row(activity, config.titleText));
        }
        for (int i = 0; i < rows.size(); i++)
        {
            final SnsPlatform platform = rows.get(i);
            final SHARE_MEDIA media = medias.get(i);
            TextView row = row(activity, platform.mShowWord);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null)
                {
                    listener.onclick(platform, media);
                }
            });
            list.addView(row);
        }
        TextView cancel = row(activity, config.cancelButtonText);
        cancel.setOnClickListener(v -> dismiss());
        list.addView(cancel);
        setContentView(list);
        if (config.onDismissListener != null)
        {
            setOnDismissListener(d -> config.onDismissListener.onDismiss());
        }
    }

    private static TextView row(Activity activity, String text)
    {
        TextView view = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }
}
