// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import java.util.Arrays;

/** The audio encodings the device's output can take without decoding (from the HDMI plug broadcast). */
public final class AudioCapabilities {
    private static final int DEFAULT_MAX_CHANNEL_COUNT = 8;

    public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES =
            new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    /**
     * Reads only the sticky HDMI plug broadcast and falls back to the default otherwise. Media3
     * may also query the platform for direct playback and read a global surround setting on some
     * devices, so its result can differ.
     */
    public static AudioCapabilities getCapabilities(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) != 1) {
            return DEFAULT_AUDIO_CAPABILITIES;
        }
        int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
        if (encodings == null) {
            encodings = new int[] {AudioFormat.ENCODING_PCM_16BIT};
        }
        return new AudioCapabilities(encodings,
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, DEFAULT_MAX_CHANNEL_COUNT));
    }

    public boolean supportsEncoding(int encoding) {
        return Arrays.binarySearch(supportedEncodings, encoding) >= 0;
    }

    public int getMaxChannelCount() {
        return maxChannelCount;
    }
}
