// Stand-in for the Umeng share library (not served by any registry): ShareBoardConfig.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/** How the share board looks: its title, cancel text, and who hears it close. */
public class ShareBoardConfig
{
    String titleText = "";

    String cancelButtonText = "取消";

    PopupWindow.OnDismissListener onDismissListener;

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    /** The board is one list with no pages, so it has no page indicator to show or hide. */
    public void setIndicatorVisibility(boolean visible)
    {
    }

    public void setCancelButtonText(String cancelButtonText)
    {
        this.cancelButtonText = cancelButtonText;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        onDismissListener = listener;
    }
}
