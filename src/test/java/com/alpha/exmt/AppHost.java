/*
 * Keeps the test's own back stack of Robolectric activity controllers, with the top screen last.
 * start sets up a new screen, or brings a singleTask screen already present back to the top. run
 * advances the main looper in 20 ms steps and calls follow after each step. follow starts the
 * screens the app asked for and destroys finished ones. finishAll empties the stack. texts
 * flattens a view tree into its visible strings for printing and assertions.
 */
package com.alpha.exmt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: starts the activities the app asks for (one task, singleTask
 * screens get the new intent), finishes the ones that finish, and runs the main looper in app time
 * while the network threads deliver.
 */
public final class AppHost {
    /**
     * Controllers in start order, with the top last. Only this class adds or removes them, and
     * every controller removed is destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            // Expects an explicit intent; an intent without a component throws here.
            String name = intent.getComponent().getClassName();
            for (ActivityController<? extends Activity> c : stack) {
                // A singleTask screen already on the stack is reused. Every screen above it is
                // finished, top first, and then it gets the intent as a new intent.
                if (c.get().getClass().getName().equals(name) && isSingleTask(name)) {
                    while (current() != c.get()) {
                        finishTop();
                    }
                    c.newIntent(intent);
                    return c.get();
                }
            }
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // The screen being left is paused and stopped, unless it is already finishing; in that
            // case follow tears it down later.
            if (!stack.isEmpty() && !current().isFinishing()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app for ms of app time, following every activity it starts or finishes. */
    public Activity run(long ms) {
        // Each step sleeps 10 ms of real time so network threads can deliver, then idles the main
        // looper by 20 ms of app time. For example, ms = 1000 gives 50 steps, ms = 10 gives one
        // step, and ms = 0 gives none.
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and carries on with the step.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        }
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    private void follow() {
        Intent next;
        // Drains every start requested since the last step. Intents for other packages are taken
        // off the queue and never started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        // Finishing screens on top are destroyed one at a time, and each screen this exposes is
        // restarted, started and resumed again.
        while (!stack.isEmpty() && current().isFinishing()) {
            finishTop();
            if (!stack.isEmpty()) {
                top().restart().start().resume();
            }
        }
        // Finished screens below the top are only destroyed. Going downward keeps the indexes
        // still to be visited valid after a removal.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
    }

    /** Ends every screen still open, top first. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            finishTop();
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        top.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private boolean isSingleTask(String name) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), name), 0);
            // A name not found in the manifest counts as not singleTask, so start builds a new
            // screen for it.
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
