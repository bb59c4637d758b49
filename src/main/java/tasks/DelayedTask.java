/*
 * A Runnable that acts only when variant is 1. It then finishes every activity in a snapshot of
 * ActivityTracker.activities; any other variant does nothing.
 */
package tasks;

import android.app.Activity;

import app.player.listeners.ActivityTracker;

import java.util.ArrayList;

/** Variant 1 finishes every activity that ActivityTracker still holds. */
public final class DelayedTask implements Runnable {
    public final int variant;

    public DelayedTask(int variant) {
        this.variant = variant;
    }

    @Override
    public final void run() {
        if (this.variant == 1) {
            // A copy, since finishing may remove activities from the list.
            for (Object activity : new ArrayList(ActivityTracker.activities)) {
                ((Activity) activity).finish();
            }
        }
    }
}
