// Part of the Media3 stand-in for this project.
package androidx.media3.exoplayer;

/** Marker for what builds the player's renderers; only {@link DefaultRenderersFactory} supplies an audio sink. */
public interface RenderersFactory {}
