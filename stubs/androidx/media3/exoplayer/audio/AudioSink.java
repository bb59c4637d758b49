// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer.audio;

import androidx.media3.common.Format;

/**
 * Declares only supportsFormat; Media3's AudioSink has many more methods.
 */
public interface AudioSink {
    /** Whether the sink can play the format, by decoding it or by passing it through. */
    boolean supportsFormat(Format format);
}
