/*
 * Click handler that adds a fixed step to a sync offset, then hands the owner and view to a
 * refreshSyncOffset method.
 */
package app.player.listeners;

import android.view.View;
import android.widget.TextView;

import runtime.CounterHolder;

import com.x87player.x87_mobile.NativePlayerActivity;

public final class StepClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int step;
    public final TextView view;

    public StepClickListener(Object target, int step, TextView view, int kind) {
        this.kind = kind;
        this.target = target;
        this.step = step;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // kind 0 expects a CounterHolder target and any other kind a NativePlayerActivity; a
        // target of the wrong type throws ClassCastException.
        switch (kind) {
            case 0: {
                CounterHolder counter = (CounterHolder)target;
                // A negative step lowers the value, e.g. count 100 with step -50 gives 50, before
                // the refresh call.
                counter.count += step;
                PlayerHost.refreshSyncOffset(counter, this.view);
                break;
            }
            default: {
                NativePlayerActivity activity = (NativePlayerActivity)target;
                activity.syncOffsetMs += step;
                NativePlayerActivity.refreshSyncOffset(activity, this.view);
                break;
            }
        }
    }
}
