/*
 * Builds a popup that holds a configured WebView, shows it past the right edge of the screen so it
 * is laid out at full size, and loads the URL. Each onPageFinished schedules capture after a
 * delay. The first capture draws the WebView into a bitmap for the listener, and later ones return
 * early. The caller must call release to dismiss the window and destroy the WebView.
 */
package app.common.core.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import app.common.core.util.LogUtil;
import app.common.core.util.web.WebHelper;

/** Loads a page in a window off screen and hands a picture of it, once loaded, to the listener. */
public class CapturePopupWindow extends PopupWindow
{
    public static final String TAG = "CapturePopupWindow";

    /** Time for the page to draw after it finished loading. */
    public static final long CAPTURE_DELAY_MS = 500;

    public interface OnCaptureListener
    {
        void onCaptured(Bitmap bitmap);
    }

    public WebView webView;

    public OnCaptureListener listener;

    /**
     * Set by the first capture; onPageFinished can fire more than once for one load, and this flag
     * keeps the listener to one bitmap.
     */
    public boolean captured = false;

    public CapturePopupWindow(Activity activity, View parent, String url, OnCaptureListener listener)
    {
        this.listener = listener;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Before the parent is laid out its size is 0, so the screen size is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : metrics.widthPixels;
        int height = parent.getHeight() > 0 ? parent.getHeight() : metrics.heightPixels;
        webView = new WebView(activity);
        WebHelper.configure(webView);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String finishedUrl)
            {
                super.onPageFinished(view, finishedUrl);
                view.postDelayed(CapturePopupWindow.this::capture, CAPTURE_DELAY_MS);
            }
        });
        setContentView(webView);
        setWidth(width);
        setHeight(height);
        setTouchable(false);
        setFocusable(false);
        // Without this the window would be kept inside the screen and could not sit past its right
        // edge.
        setClippingEnabled(false);
        // Right of the screen: laid out and drawn at full size, but not seen.
        showAtLocation(parent, Gravity.NO_GRAVITY, width * 2, 0);
        LogUtil.d(TAG, "capture->" + url);
        webView.loadUrl(url);
    }

    /** Draws the page as it is now and hands it over (once). */
    public void capture()
    {
        // After release webView is null, so a capture still pending from postDelayed does nothing.
        if (captured || webView == null)
        {
            return;
        }
        captured = true;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        if (listener != null)
        {
            listener.onCaptured(bitmap);
        }
    }

    /** Closes the window and frees the page. */
    public void release()
    {
        dismiss();
        if (webView != null)
        {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        listener = null;
    }
}
