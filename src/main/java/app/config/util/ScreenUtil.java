/*
 * Small window helpers for a screen. The status bar height is delegated to AppUtils. Translucency
 * is switched by setting or clearing the window's translucent-status flag.
 */
package app.config.util;

import android.app.Activity;
import android.view.WindowManager;

import app.common.core.util.AppUtils;

/**
 * Status bar height and the translucent status bar.
 */
public class ScreenUtil {

    public static int getStatusBarHeight(Activity activity) {
        return AppUtils.getStatusBarHeight(activity);
    }

    /** Lets the content draw under a translucent status bar, or takes that back. */
    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        // Adding the flag when it is already set, or clearing it when it is unset, changes
        // nothing.
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
