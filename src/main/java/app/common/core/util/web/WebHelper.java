/*
 * Holds a WebView settings preset and, per screen, a resizer for the content view's first child.
 * On every global layout the resizer fits that child to the visible window area, keeping a
 * full-screen page above the soft keyboard. release must be called to unregister the listener and
 * drop the activity.
 */
package app.common.core.util.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** The WebView settings of the app's pages, and (per screen) a full-screen page kept above the soft keyboard. */
public class WebHelper
{
    public Activity activity;

    public View contentChild;

    public int lastVisibleHeight;

    /**
     * A single listener instance, so release can remove the exact object that was added.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::fitAboveKeyboard;

    public WebHelper(Activity activity)
    {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0)
        {
            contentChild = content.getChildAt(0);
            // Registered only when the content view has a child, so fitAboveKeyboard never runs
            // with a null contentChild until release removes it.
            contentChild.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /** Settings of a page of the app: scripts, DOM storage, wide view port, mixed content. */
    public static void configure(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /** Gives the page the height that the keyboard leaves visible, or all of it again when it closes. */
    private void fitAboveKeyboard()
    {
        Rect visible = new Rect();
        contentChild.getWindowVisibleDisplayFrame(visible);
        // Only the bottom edge matters, since that is where the keyboard begins.
        int visibleHeight = visible.bottom;
        // Skipping unchanged heights also ends the loop that requestLayout below would start,
        // because each layout pass fires this listener again.
        if (visibleHeight == lastVisibleHeight || visibleHeight <= 0)
        {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int fullHeight = contentChild.getRootView().getHeight();
        int[] location = new int[2];
        contentChild.getLocationOnScreen(location);
        // Example: root height 2000 px, visible bottom 1200, child top 80. The 800 px gap is over
        // 500, so the height becomes 1120. With a bottom of 1900, the 100 px gap gives
        // MATCH_PARENT.
        ViewGroup.LayoutParams params = contentChild.getLayoutParams();
        // A keyboard takes more than a quarter of the screen; less is a bar (status, navigation).
        params.height = fullHeight - visibleHeight > fullHeight / 4 ? visibleHeight - location[1]
                : ViewGroup.LayoutParams.MATCH_PARENT;
        contentChild.requestLayout();
    }

    /** Stops following the layout and lets go of the screen. */
    public void release()
    {
        if (contentChild != null)
        {
            contentChild.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            contentChild = null;
        }
        activity = null;
    }
}
