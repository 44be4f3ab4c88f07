/*
 * Keeps the application context in a static field. Storing getApplicationContext means the screen
 * passed to init is not held.
 */
package app.config.util;

import android.content.Context;

/**
 * Holds the application context, set once the main screen starts; the analytics tracker reports with it.
 */
public class AppUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Null until {@link #init} ran. */
    public static Context getContext() {
        return appContext;
    }
}
