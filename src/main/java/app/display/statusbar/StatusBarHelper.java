/*
 * Gives an activity window either a solid coloured status bar or a transparent one with the
 * content laid out beneath it, optionally hidden until swiped in. Both transparent modes go
 * through apply, which clears translucency, paints the bar transparent and replaces the decor
 * view's system UI flags.
 */
package app.display.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of a screen: a solid colour, an immersive full screen, or a transparent bar over the content,
 * with dark or light icons.
 */
public class StatusBarHelper {

    /** A solid status bar of {@code color} above the content. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The colour from setStatusBarColor only shows once translucent status is cleared and the
        // window draws the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Full screen: the status bar is hidden and comes back over the content for a moment when swiped in. */
    public static void setImmersive(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The content goes under a transparent, visible status bar. */
    public static void setTransparent(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons, 0);
    }

    private static void apply(Activity activity, boolean darkIcons, int extraFlags) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw beneath the bar while keeping
        // insets steady when the bar hides and reappears.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | extraFlags;
        // LIGHT_STATUS_BAR exists from API 23 on; below that dark icons are not requested and the
        // icons stay light.
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces every system UI flag, and setColor does not touch these flags, so the
        // layout flags set here stay after a later setColor.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
