/*
 * Static helpers that read package and device info, open links through the system, check
 * connectivity and the guide flag in SpUtil, and debounce clicks. The debounce keeps one static
 * timestamp shared by all callers, so runAfterCheck lets at most one click through per 500 ms
 * across the whole app.
 */
package app.common.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.alpha.exmt.Base.BaseApplication;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-level helpers: version and app info, clipboard, opening URLs, network state, the first-run guide flag and click debouncing.
 */
public class AppUtils {
    /** Set to true once the guide was seen (by whoever ends the guide, through SpUtil.put). */
    public static final String KEY_GUIDE_SHOWN = "sp_guide_shown";
    private static final long CLICK_INTERVAL_MS = 500;
    /**
     * Starts one interval in the past so the first click always passes: at 100 ms of uptime, 100 -
     * (-500) = 600, which is not below 500.
     */
    private static long lastClickTime = -CLICK_INTERVAL_MS;

    /** Work to run once {@link #runAfterCheck} let it through. */
    public interface Callback {
        void onReady();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's identity for web pages, as JSON: platform, package, version name and code, OS version and device model. */
    public static String getAppInfo(Context context) {
        // A LinkedHashMap keeps the JSON keys in insertion order; when the package lookup fails,
        // versionName is "" and versionCode is left out.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("platform", "android");
        info.put("packageName", context.getPackageName());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            info.put("versionCode", pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("versionName", "");
        }
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        return new Gson().toJson(info);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardUtils.copy(context, text);
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    /** Opens the URL in the system browser (or whatever app handles it). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when context is not an activity; if no app handles the URL, startActivity throws
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The download link is handed to the browser, which downloads the package. */
    public static void downloadApp(Context context, String url) {
        openUrl(context, url);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false; a connected network is not checked for real internet
        // access.
        return info != null && info.isConnected();
    }

    /** True until the guide was seen. */
    public static boolean shouldShowGuide(Context context) {
        // The default false makes a fresh install show the guide.
        return !SpUtil.get(context, KEY_GUIDE_SHOWN, false);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system status bar dimension by name; returns 0 when that resource does not
        // exist.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** False for a click within 500 ms after the last accepted one. */
    public static boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move lastClickTime: after an accepted click at 1000 ms, one at
        // 1300 is refused and one at 1500 passes.
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Runs the callback unless it comes from a repeated click. */
    public static void runAfterCheck(Callback callback) {
        if (isClickValid()) {
            callback.onReady();
        }
    }
}
