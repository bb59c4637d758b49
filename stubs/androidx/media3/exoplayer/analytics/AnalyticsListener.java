// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.analytics;

public interface AnalyticsListener {
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}

    /**
     * Holds only realtimeMs here; Media3's EventTime also carries timeline, window and
     * playback-position fields.
     */
    final class EventTime {
        /** SystemClock.elapsedRealtime() when the event happened. */
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }
}
