// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.mediacodec;

/**
 * Only name and mimeType; Media3's class carries capabilities and flags too.
 */
public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;

    MediaCodecInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }
}
