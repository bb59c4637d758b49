// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public class DefaultRenderersFactory implements RenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        return new DefaultAudioSink.Builder(context)
                .setEnableFloatOutput(enableFloatOutput)
                .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                .build();
    }

    // Called once by ExoPlayer.Builder.build().
    AudioSink createAudioSink() {
        // Both flags stay false, Media3's defaults; this stub has no setters for them.
        return buildAudioSink(context, false, false);
    }
}
