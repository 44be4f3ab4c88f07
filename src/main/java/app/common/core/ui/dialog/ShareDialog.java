/*
 * Adds no behaviour and passes everything to CapturePopupWindow; CaptureListener only gives the
 * share screen its own name for OnCaptureListener.
 */
package app.common.core.ui.dialog;

import android.app.Activity;
import android.view.View;

import app.common.core.ui.popup.CapturePopupWindow;

/** The off-screen page capture of BrowserActivity's share: the same window as CapturePopupWindow. */
public class ShareDialog extends CapturePopupWindow
{
    public interface CaptureListener extends OnCaptureListener
    {
    }

    public ShareDialog(Activity activity, View parent, String url, CaptureListener listener)
    {
        super(activity, parent, url, listener);
    }
}
