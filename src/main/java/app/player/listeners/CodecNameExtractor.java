/*
 * Maps a media codec info object to its name string, for use as a transform.
 */
package app.player.listeners;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import functions.Transform;
import runtime.Checks;

public final class CodecNameExtractor implements Transform {
    public final int mode;

    public CodecNameExtractor(int mode) {
        this.mode = mode;
    }

    // Both variants map a codec info to its name.
    public final Object invoke(Object obj) {
        // Casting first means any argument that is not a MediaCodecInfo fails here, before the
        // mode is read.
        MediaCodecInfo info = (MediaCodecInfo) obj;
        // Every mode value, including 0, returns the same name, so the mode does not change the
        // result.
        switch (this.mode) {
            case 0: {
                Checks.checkParameter("it", info);
                String name = info.name;
                Checks.checkValue("name", name);
                return name;
            }
            default: {
                Checks.checkParameter("it", info);
                String name = info.name;
                Checks.checkValue("name", name);
                return name;
            }
        }
    }
}
