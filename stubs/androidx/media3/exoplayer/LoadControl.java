// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer;

/** Marker for buffering policies; the player reads the buffer sizes of {@link DefaultLoadControl}. */
public interface LoadControl {}
