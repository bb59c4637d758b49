/*
 * Renderer factory that, in TV mode, builds its audio sink with the library's default audio
 * capabilities instead of the device's reported ones; otherwise it defers to the standard sink.
 */
package app.player.listeners;

import android.content.Context;
import android.util.Log;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import runtime.Checks;

public final class TvRenderersFactory extends DefaultRenderersFactory {
    public final boolean tvMode;

    public TvRenderersFactory(Context context, boolean tvMode) {
        super(context);
        this.tvMode = tvMode;
    }

    public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        Checks.checkParameter("context", context);
        if (!this.tvMode) {
            return super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
        }
        Log.i("ExoPlayerFactory", "Building AudioSink with no-passthrough capabilities for TV device");
        // The float-output and playback-parameter flags pass through unchanged; only the
        // capabilities are replaced, and the default set describes plain stereo PCM, so encoded
        // passthrough formats are not offered.
        DefaultAudioSink.Builder b = new DefaultAudioSink.Builder(context).setEnableFloatOutput(enableFloatOutput).setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams).setAudioCapabilities(AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES);
        return b.build();
    }
}
