// Part of the Media3 stand-in for this project.
package androidx.media3.common;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onPlaybackStateChanged(int playbackState) {}

        default void onPlayerError(PlaybackException error) {}

        default void onTracksChanged(Tracks tracks) {}
    }

    void play();

    void pause();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    long getTotalBufferedDuration();

    int getPlaybackState();

    boolean isPlaying();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    void release();

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Tracks getCurrentTracks();

    TrackSelectionParameters getTrackSelectionParameters();

    void setTrackSelectionParameters(TrackSelectionParameters parameters);

    MediaItem getCurrentMediaItem();
}
