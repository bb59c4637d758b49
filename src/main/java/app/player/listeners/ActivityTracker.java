/*
 * Tracks the app's activities and whether any of them is started, using static state shared by
 * every caller through the singleton. Create and destroy events add and remove activities in a
 * list, while start and stop events keep a count of started activities. When that count moves from
 * zero to one, the listener gets true and any pending background task is cancelled. When it drops
 * back to zero, the listener gets false and the background task is scheduled on the main-thread
 * handler.
 */
package app.player.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import callbacks.BooleanCallback;
import runtime.Checks;
import tasks.DelayedTask;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Bound to the main looper, so the delayed background task runs on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds activities that have been created and not yet destroyed, in creation order.
     */
    public static final ArrayList activities = new ArrayList();
    public static int startedCount;
    public static boolean backgroundFlag;
    /**
     * Read at each start and stop transition, so it can be set or cleared at any time; null means
     * nobody is told.
     */
    public static BooleanCallback listener;
    public static final DelayedTask backgroundTask = new DelayedTask(1);

    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Checks.checkParameter("activity", activity);
        activities.add(activity);
    }

    public final void onActivityDestroyed(Activity activity) {
        Checks.checkParameter("activity", activity);
        activities.remove(activity);
    }

    public final void onActivityPaused(Activity activity) {
        Checks.checkParameter("activity", activity);
    }

    public final void onActivityResumed(Activity activity) {
        Checks.checkParameter("activity", activity);
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Checks.checkParameter("activity", activity);
        Checks.checkParameter("outState", bundle);
    }

    public final void onActivityStarted(Activity activity) {
        Checks.checkParameter("activity", activity);
        // Only the zero-to-one transition acts; a second activity starting while another is
        // visible changes the count alone.
        int i = startedCount + 1;
        startedCount = i;
        if (i == 1) {
            // Cancels the background task scheduled by the last stop, so returning within the
            // delay keeps it from running.
            handler.removeCallbacks(backgroundTask);
            BooleanCallback booleanCallback = listener;
            if (booleanCallback != null) {
                booleanCallback.invoke(Boolean.TRUE);
            }
        }
    }

    public final void onActivityStopped(Activity activity) {
        Checks.checkParameter("activity", activity);
        int i = startedCount - 1;
        // Clamps at zero so an unmatched stop cannot push the count negative and make the next
        // start miss the i == 1 check.
        if (i < 0) {
            i = 0;
        }
        startedCount = i;
        if (i == 0) {
            BooleanCallback booleanCallback = listener;
            if (booleanCallback != null) {
                booleanCallback.invoke(Boolean.FALSE);
            }
            Handler handler = ActivityTracker.handler;
            DelayedTask delayedTask = backgroundTask;
            // Removing first keeps at most one pending copy, so repeated stops restart the delay
            // rather than stacking runs.
            handler.removeCallbacks(delayedTask);
            // Runs five minutes after the last activity stops, unless one starts again.
            handler.postDelayed(delayedTask, 300000);
        }
    }
}
