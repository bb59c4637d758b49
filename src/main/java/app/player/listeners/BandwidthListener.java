/*
 * Feeds the player's bandwidth estimate into the activity. Each callback overwrites
 * activity.bandwidthEstimate with the latest bits-per-second value, and PlayerTicker mode 0
 * divides it by one million for its Speed line.
 */
package app.player.listeners;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  onBandwidthEstimate — stores the bitrate estimate in `bandwidthEstimate` for the debug overlay */
public final class BandwidthListener implements AnalyticsListener {

    public final NativePlayerActivity activity;

    public BandwidthListener(NativePlayerActivity nativePlayerActivity) {
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        runtime.Checks.checkParameter("eventTime", eventTime);
        // Only the latest estimate is kept; earlier values are overwritten, not averaged.
        this.activity.bandwidthEstimate = bitrateEstimate;
    }
}
