// Part of the Media3 stand-in for this project.
package androidx.media3.common;

public final class MimeTypes {
    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";

    private MimeTypes() {}
}
