// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.media.AudioFormat;
import androidx.media3.common.Format;

/**
 * Decodes aac, mp3, opus, vorbis, flac and pcm itself; ac-3, e-ac-3 and dts have no decoder here
 * and play only as passthrough when the output's capabilities include their encoding.
 */
public final class DefaultAudioSink implements AudioSink {
    private final AudioCapabilities audioCapabilities;

    private DefaultAudioSink(AudioCapabilities audioCapabilities) {
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public boolean supportsFormat(Format format) {
        String mime = format.sampleMimeType;
        if (mime == null) {
            return false;
        }
        // Returning true for compressed formats differs from Media3, whose DefaultAudioSink
        // decodes nothing and accepts compressed audio only through passthrough or offload. For
        // audio/raw, Media3 also checks the PCM encoding, which this stub ignores.
        switch (mime) {
            case "audio/mp4a-latm":
            case "audio/mpeg":
            case "audio/opus":
            case "audio/vorbis":
            case "audio/flac":
            case "audio/raw":
                return true;
            case "audio/ac3":
                return audioCapabilities.supportsEncoding(AudioFormat.ENCODING_AC3);
            case "audio/eac3":
                return audioCapabilities.supportsEncoding(AudioFormat.ENCODING_E_AC3);
            case "audio/vnd.dts":
                return audioCapabilities.supportsEncoding(AudioFormat.ENCODING_DTS);
            default:
                return false;
        }
    }

    public static final class Builder {
        private final Context context;
        private AudioCapabilities audioCapabilities;

        public Builder(Context context) {
            this.context = context;
        }

        /** Accepted for compatibility; it does not change which formats are supported. */
        public Builder setEnableFloatOutput(boolean enableFloatOutput) {
            return this;
        }

        /** Accepted for compatibility; it does not change which formats are supported. */
        public Builder setEnableAudioTrackPlaybackParams(boolean enableAudioTrackPlaybackParams) {
            return this;
        }

        public Builder setAudioCapabilities(AudioCapabilities audioCapabilities) {
            this.audioCapabilities = audioCapabilities;
            return this;
        }

        public DefaultAudioSink build() {
            AudioCapabilities caps = audioCapabilities != null
                    ? audioCapabilities
                    : AudioCapabilities.getCapabilities(context);
            return new DefaultAudioSink(caps);
        }
    }
}
