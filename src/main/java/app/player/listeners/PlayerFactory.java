/*
 * Reads the four buffer durations from the Flutter preferences and builds an ExoPlayer around
 * them. Callers first read the options with readPlayerOptions and decide TV mode with isTvDevice,
 * then pass both to createPlayer. On TV, the available H.264 and AAC decoders are logged before
 * the player is made.
 */
package app.player.listeners;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import collections.ListUtils;

/** Builds the players of both player screens with the buffer settings from the Flutter preferences. */
public final class PlayerFactory {
    /** Seconds of min buffer, max buffer, buffer to start, buffer to restart; the maximum is 60. */
    public static final SettingRange[] BUFFER_SETTINGS = {
            new SettingRange("flutter.buffer_min_seconds", 15, 2),
            new SettingRange("flutter.buffer_max_seconds", 50, 5),
            new SettingRange("flutter.buffer_for_playback_seconds", 2, 1),
            new SettingRange("flutter.buffer_after_rebuffer_seconds", 5, 1)};

    private PlayerFactory() {
    }

    /**
     * Either signal is enough: a television UI mode or the leanback feature. A missing
     * UiModeManager falls back to the feature check alone.
     */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** The buffer settings in ms, in BUFFER_SETTINGS order, each clamped to its minimum..60 s. */
    public static int[] readPlayerOptions(SharedPreferences prefs) {
        int[] options = new int[BUFFER_SETTINGS.length];
        for (int i = 0; i < options.length; i++) {
            SettingRange setting = BUFFER_SETTINGS[i];
            // Flutter's shared_preferences keeps ints as Long.
            Object value = prefs.getAll().get(setting.key);
            // A missing key or a non-numeric value falls back to the default. For example, a
            // stored 100 for the max buffer is clamped to 60 and becomes 60000 ms.
            int seconds = value instanceof Number ? ((Number) value).intValue() : setting.defaultValue;
            options[i] = util.ListFactory.clamp(seconds, setting.minValue, 60) * 1000;
        }
        return options;
    }

    public static ExoPlayer createPlayer(Context context, int[] playerOptions, boolean tv) {
        if (tv) {
            try {
                Log.i("ExoPlayerFactory", "TV video decoders: " + ListUtils.joinToString(MediaCodecUtil.getDecoderInfos("video/avc", false, false), null, null, null, new CodecNameExtractor(0), 7));
                Log.i("ExoPlayerFactory", "TV audio decoders: " + ListUtils.joinToString(MediaCodecUtil.getDecoderInfos("audio/mp4a-latm", false, false), null, null, null, new CodecNameExtractor(1), 7));
            } catch (MediaCodecUtil.DecoderQueryException e) {
                Log.w("ExoPlayerFactory", "Decoder query failed: " + e.getMessage());
            }
        }
        // playerOptions must hold at least four values in BUFFER_SETTINGS order. Media3's builder
        // rejects inconsistent durations, such as a max below the min.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(playerOptions[0], playerOptions[1], playerOptions[2], playerOptions[3]).build();
        return new ExoPlayer.Builder(context, new TvRenderersFactory(context, tv)).setLoadControl(loadControl).build();
    }
}
