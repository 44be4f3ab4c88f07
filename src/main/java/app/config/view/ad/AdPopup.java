/*
 * Builds a full-screen popup from popup_ad and loads the image into it with Glide. A tap on the
 * image opens BrowserActivity with the jump URL, and the close view only dismisses. Showing is
 * deferred to a post on the root view.
 */
package app.config.view.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;
import com.bumptech.glide.Glide;

import app.common.core.util.StringUtils;

/** The main screen's ad: the server's picture over the screen; a tap opens its jump URL, close hides it. */
public class AdPopup extends PopupWindow
{
    public ImageView adImageView;

    public AdPopup(final Activity activity, final View rootView, String imgUrl, final String jumpUrl)
    {
        // The final true makes the popup focusable, so it takes key input and back dismisses it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_ad, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View content = getContentView();
        adImageView = content.findViewById(R.id.adIv);
        Glide.with(activity).load(imgUrl).into(adImageView);
        adImageView.setOnClickListener(v -> {
            if (StringUtils.isNotEmpty(jumpUrl))
            {
                activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("url", jumpUrl));
            }
            // Any tap on the image closes the ad, even when there is no URL to open.
            dismiss();
        });
        content.findViewById(R.id.adCloseTv).setOnClickListener(v -> dismiss());
        // Shown once the root view is attached to the window.
        rootView.post(() -> {
            // Showing needs an attached window, so a finishing screen or a view without a window
            // token is skipped. In that case the ad is never shown.
            if (!activity.isFinishing() && rootView.getWindowToken() != null)
            {
                showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        });
    }
}
