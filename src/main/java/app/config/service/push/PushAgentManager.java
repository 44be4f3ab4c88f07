/*
 * Registers a message handler with the push agent and delivers each message on the main thread.
 * The message JSON is flattened into string extras of an Intent. That Intent goes to the resumed
 * screen when it is a BaseActivity. Otherwise a notice with details becomes a launch of
 * SimpleDataIndicateActivity. The resumed screen is tracked through lifecycle callbacks that
 * initShared_id registers once per Application.
 */
package app.config.service.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.activity.SimpleDataIndicateActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.common.core.util.LogUtil;
import app.common.core.util.StringUtils;

/**
 * Registers with the push service and hands each received message to the screen in front, as an
 * Intent whose string extras are the message's fields (those of a nested object too), through its
 * {@code onMessage(Intent)}. A notice (type "1" with details) that finds no such screen in front opens
 * the notice screen.
 */
public class PushAgentManager {
    public static final String TAG = "PushAgentManager";

    /**
     * The Application whose callbacks are registered, so repeated initShared_id calls skip a
     * second registration.
     */
    private static Application trackedApplication;
    /**
     * The resumed activity, held weakly so a finished screen can still be collected. It is emptied
     * when that screen pauses.
     */
    private static WeakReference<Activity> foreground = new WeakReference<>(null);

    public static void initShared_id(Activity activity) {
        trackForeground(activity.getApplication());
        // Delivery is posted to the main looper, the thread on which the lifecycle callbacks write
        // foreground. Reading foreground and calling screen code therefore happen on that one
        // thread.
        PushAgent.getInstance(activity).setMessageHandler((context, messageJson) ->
                new Handler(Looper.getMainLooper()).post(() -> deliver(messageJson)));
    }

    private static void deliver(String messageJson) {
        LogUtil.d(TAG, "message " + messageJson);
        Intent intent = new Intent();
        try {
            // Malformed text makes parsing throw, and valid JSON that is not an object makes
            // getAsJsonObject throw. Both are RuntimeExceptions, caught below, and the message is
            // then dropped.
            putExtras(intent, JsonParser.parseString(messageJson).getAsJsonObject());
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "not a JSON object: " + messageJson);
            return;
        }
        Activity activity = foreground.get();
        // A BaseActivity receives every message, notices included, and the notice screen is never
        // opened for it. With no resumed screen, the message reaches nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onMessage(intent);
        } else if (activity != null && "1".equals(intent.getStringExtra("noticeTypeId"))
                && StringUtils.isNotEmpty(intent.getStringExtra("details"))) {
            // Title and details come from the flattened extras, so a nested field with the same
            // name can supply them.
            activity.startActivity(new Intent(activity, SimpleDataIndicateActivity.class)
                    .putExtra("title", intent.getStringExtra("title"))
                    .putExtra("details", intent.getStringExtra("details")));
        }
    }

    /**
     * Primitive values are copied as strings, numbers and booleans as their text. Nested objects
     * are recursed into, so all levels share one key space, and arrays and JSON nulls are skipped.
     * A later key overwrites an earlier one: {"title":"A","data":{"title":"B"}} leaves title "B".
     */
    private static void putExtras(Intent intent, JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                intent.putExtra(entry.getKey(), entry.getValue().getAsString());
            } else if (entry.getValue().isJsonObject()) {
                putExtras(intent, entry.getValue().getAsJsonObject());
            }
        }
    }

    /** Remembers the resumed screen of the application. */
    private static synchronized void trackForeground(Application application) {
        // A repeated call with the same Application returns here, so the callbacks are registered
        // once. A different Application replaces the stored one and registers again.
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                foreground = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The tracked screen is cleared only if it is the one pausing. A pause that
                // arrives after another screen resumed therefore does not erase the newer screen.
                if (foreground.get() == activity) {
                    foreground = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
