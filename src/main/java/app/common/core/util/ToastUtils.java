/*
 * Shows a short toast from any thread. On the main looper it is shown at once; from any other
 * thread it is posted to a Handler bound to the main looper. Every alias method simply delegates
 * to show.
 */
package app.common.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; every name (show, showToast, showAppToast, showShort, showTip, showNotice) goes through show().
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, final String msg) {
        if (context == null) return;
        // Using the application context means a posted toast does not hold on to an activity. A
        // context whose application context is null is used as it is.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showAppToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg);
    }

    public static void showNotice(Context context, String msg) {
        show(context, msg);
    }
}
