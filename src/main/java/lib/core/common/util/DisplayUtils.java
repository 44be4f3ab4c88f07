/*
 * Converts dp to pixels by handing the value to DimenUtils.dpToPx, which also decides the
 * rounding.
 */
package lib.core.common.util;

import android.content.Context;

import app.config.core.util.DimenUtils;

/**
 * Display unit conversions.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return DimenUtils.dpToPx(context, dp);
    }
}
