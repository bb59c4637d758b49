// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public interface ExoPlayer extends Player {
    void addAnalyticsListener(AnalyticsListener listener);

    /** Text of the subtitle cue at the current position of the selected text track, or "" (read by PlayerView). */
    default String getCurrentCueText() {
        // Media3's ExoPlayer has no such method; cues come from Player.getCurrentCues() as a
        // CueGroup.
        return "";
    }

    final class Builder {
        private final Context context;
        private final RenderersFactory renderersFactory;
        private LoadControl loadControl = new DefaultLoadControl();

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public ExoPlayer build() {
            AudioSink sink = renderersFactory instanceof DefaultRenderersFactory
                    ? ((DefaultRenderersFactory) renderersFactory).createAudioSink()
                    : new DefaultAudioSink.Builder(context).build();
            // Other LoadControl types are ignored; the player gets the default max buffer.
            int maxBufferMs = loadControl instanceof DefaultLoadControl
                    ? ((DefaultLoadControl) loadControl).maxBufferMs
                    : DefaultLoadControl.DEFAULT_MAX_BUFFER_MS;
            return new SimplePlayer(sink, maxBufferMs);
        }
    }
}
