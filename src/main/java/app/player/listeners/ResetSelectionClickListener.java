/*
 * Resets a sync offset to zero on click and redraws the label that shows it. Variant 0 zeroes the
 * count in a CounterHolder and refreshes through PlayerHost.refreshSyncOffset. Any other variant
 * zeroes the NativePlayerActivity's syncOffsetMs and refreshes through its static
 * refreshSyncOffset.
 */
package app.player.listeners;

import android.view.View;
import android.widget.TextView;

import com.x87player.x87_mobile.NativePlayerActivity;

import runtime.CounterHolder;

public final class ResetSelectionClickListener implements View.OnClickListener {

    public final int variant;
    public final Object target;
    public final TextView label;

    /**
     * The target must be a CounterHolder for variant 0 and a NativePlayerActivity otherwise.
     */
    public ResetSelectionClickListener(Object target, TextView label, int variant) {
        this.variant = variant;
        this.target = target;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                CounterHolder counterHolder = (CounterHolder) this.target;
                counterHolder.count = 0;
                // The refresh must follow the reset so the label shows 0 and not the previous
                // offset.
                PlayerHost.refreshSyncOffset(counterHolder, this.label);
                return;
            default:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                nativePlayerActivity.syncOffsetMs = 0;
                NativePlayerActivity.refreshSyncOffset(nativePlayerActivity, this.label);
                return;
        }
    }
}
