/*
 * Multiplies dp by the display density and rounds to the nearest pixel: 10 dp at density 2.75
 * gives 27.5, which rounds to 28.
 */
package app.config.core.util;

import android.content.Context;

/**
 * Converts dp to pixels with the screen's density.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
