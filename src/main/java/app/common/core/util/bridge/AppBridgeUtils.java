/*
 * Native half of the web bridge. openAppInfo looks up the trimmed name a page sends in SCREENS and
 * starts that activity from the given one. setStatusBarDark changes only the light-status-bar flag
 * of the window's decor view.
 */
package app.common.core.util.bridge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alpha.exmt.activity.SimpleActivity;
import com.alpha.exmt.activity.ZXingActivity;
import com.alpha.exmt.activity.validation.GoogleCodeBuildActivity;

import java.util.HashMap;
import java.util.Map;

import app.common.core.util.LogUtil;

/** The native side of the bridge's screen jumps (a name opens the screen it names) and status bar colour. */
public class AppBridgeUtils
{
    public static final String TAG = "AppBridgeUtils";

    /** The names a page may use: the screens' class names (Google authenticator binding, scanner, order book). */
    public static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    /**
     * Only these three keys open anything. Any other name, including one that differs only in
     * case, finds no entry.
     */
    static
    {
        SCREENS.put("GoogleCodeBuildActivity", GoogleCodeBuildActivity.class);
        SCREENS.put("ZXingActivity", ZXingActivity.class);
        SCREENS.put("SimpleActivity", SimpleActivity.class);
    }

    /** Opens the screen of that name; false when there is no such screen. */
    public static boolean openAppInfo(Activity activity, String name)
    {
        // Surrounding spaces are dropped before the lookup, so " ZXingActivity " still matches. A
        // null name maps to no screen.
        Class<? extends Activity> screen = name == null ? null : SCREENS.get(name.trim());
        // The log line comes before the checks, so failed lookups are logged too, with a null
        // screen.
        LogUtil.d(TAG, "open->" + name + " " + screen);
        if (activity == null || screen == null)
        {
            return false;
        }
        activity.startActivity(new Intent(activity, screen));
        return true;
    }

    public static void jumpInterface(Activity activity, String name)
    {
        openAppInfo(activity, name);
    }

    /** Dark status bar icons (for a light page) or light ones. */
    public static void setStatusBarDark(Activity activity, boolean dark)
    {
        if (activity == null)
        {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // All other system UI flags keep their bits: OR sets only the light-status-bar bit, and
        // AND with its complement clears only that bit.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
