/*
 * Sends analytics through MobclickAgent using the context kept by AppUtil; events are silently
 * skipped before AppUtil.init has run. Page views are paired through one static field, so each
 * start first ends the previous page.
 */
package app.config.util.track;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.config.util.AppUtil;

/**
 * Reports events, tab selections and page views to the analytics agent; one page view is open at a time.
 */
public class PageTracker {
    /**
     * The page whose view is open; it stays null until the first trackPage call.
     */
    private static String currentPage;

    public static void track(TrackEvent.EventType event) {
        Context context = AppUtil.getContext();
        if (context == null) return;
        MobclickAgent.onEvent(context, event.id());
    }

    /** Reports the tab selected in the main screen ("tab_selected" with its position). */
    public static void onTabSelected(int position) {
        Context context = AppUtil.getContext();
        if (context == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("position", String.valueOf(position));
        MobclickAgent.onEvent(context, "tab_selected", params);
    }

    /** Ends the open page view and starts one of {@code page}. */
    public static void trackPage(String page) {
        // Example: trackPage("a") then trackPage("b") reports the end of a, then the start of b.
        if (currentPage != null) {
            MobclickAgent.onPageEnd(currentPage);
        }
        currentPage = page;
        MobclickAgent.onPageStart(page);
    }

    public static void onPageShow(String page) {
        trackPage(page);
    }

    /** The main screen is shown again: the page on it gets a new view. */
    public static void onStart() {
        // Ends and restarts the same page, which counts as a new view. Nothing happens if no page
        // has been tracked yet.
        if (currentPage != null) {
            trackPage(currentPage);
        }
    }
}
