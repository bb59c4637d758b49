/*
 * Routes a view click to one of three targets chosen by variant: 0 runs a TrackListLoadTask, 1
 * sends "onTapped" with no arguments over the PlayerHost's method channel, and any other value
 * runs a SearchStarter.
 */
package app.player.listeners;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int variant;
    /**
     * Its type must be the one its variant expects, or the cast in onClick throws
     * ClassCastException.
     */
    public final Object target;

    public ClickDispatcher(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ((TrackListLoadTask) this.target).invoke();
                return;
            case 1:
                ((PlayerHost) this.target).channel.invokeMethod("onTapped", null);
                return;
            default:
                SearchStarter starter = (SearchStarter) this.target;
                starter.invoke();
                return;
        }
    }
}
