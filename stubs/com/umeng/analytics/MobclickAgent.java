// Stand-in for the Umeng analytics library (not served by any registry): MobclickAgent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Analytics reporting: each report is logged and kept in memory in the order it came. */
public class MobclickAgent
{
    private static final String TAG = "MobclickAgent";

    private static final List<String> reports = new ArrayList<>();

    /**
     * Reports only go to the log and this list, while Umeng's agent uploads them to its analytics
     * service.
     */
    private static synchronized void report(String line)
    {
        Log.d(TAG, line);
        reports.add(line);
    }

    public static void onResume(Context context)
    {
        report("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context)
    {
        report("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId)
    {
        report("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes)
    {
        report("onEvent " + eventId + " " + attributes);
    }

    public static void onPageStart(String pageName)
    {
        report("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName)
    {
        report("onPageEnd " + pageName);
    }

    /** The reports so far, e.g. "onResume TabMainActivity", "onEvent invite_success", "onPageStart home". */
    public static synchronized List<String> getReports()
    {
        return new ArrayList<>(reports);
    }
}
