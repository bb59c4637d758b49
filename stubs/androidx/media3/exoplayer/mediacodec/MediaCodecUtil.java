// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import java.util.ArrayList;
import java.util.List;

public final class MediaCodecUtil {
    private MediaCodecUtil() {}

    public static final class DecoderQueryException extends Exception {
        private DecoderQueryException(Throwable cause) {
            super("Failed to query the decoders", cause);
        }
    }

    /** The platform decoders (not encoders) for the MIME type, in MediaCodecList order. */
    public static List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        List<MediaCodecInfo> result = new ArrayList<>();
        try {
            // Every query scans MediaCodecList afresh. Media3 caches the result of each query and
            // drops decoders known to misbehave on some devices, so its lists can differ.
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)
                            && fits(info.getCapabilitiesForType(type), CodecCapabilities.FEATURE_SecurePlayback, secure)
                            && fits(info.getCapabilitiesForType(type), CodecCapabilities.FEATURE_TunneledPlayback, tunneling)) {
                        result.add(new MediaCodecInfo(info.getName(), mimeType));
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return result;
    }

    // A wanted feature must be supported; an unwanted one must not be required.
    private static boolean fits(CodecCapabilities caps, String feature, boolean wanted) {
        if (caps == null) {
            return !wanted;
        }
        return wanted ? caps.isFeatureSupported(feature) : !caps.isFeatureRequired(feature);
    }
}
