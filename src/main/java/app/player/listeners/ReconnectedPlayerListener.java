/*
 * Drives NativePlayerActivity from one reconnected player's events, reading and writing the
 * activity's fields as shared state. READY is the settling point: it refills the retry budget,
 * performs the one-time resume seek and closes any pending seek with its timeout. An error either
 * schedules the activity's retryRunnable or finishes the activity with a cancelled result. ENDED
 * finishes it with an OK result, and each track change reapplies the chosen subtitle. Retry and
 * resume flags live on the activity, not on this listener.
 */
package app.player.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.x87player.x87_mobile.NativePlayerActivity;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;

import util.ListFactory;
import runtime.Checks;

/**
 * Listener of a reconnected player. It keeps the play/pause icon in step, restores the
 * resume position, retries after errors and applies the chosen subtitle track.
 */
public final class ReconnectedPlayerListener implements Player.Listener {
    /**
     * Owner of the shared state: retryCount, resumeApplied, seekPending, userSeeking, lastError,
     * and the selected subtitle id and language.
     */
    public final NativePlayerActivity activity;
    /**
     * A value of 0 or less means there is no position to restore.
     */
    public final long resumePosition;
    /**
     * The player this listener seeks and reconfigures. Retries go through the activity's handler
     * and runnables instead.
     */
    public final ExoPlayer player;

    public ReconnectedPlayerListener(NativePlayerActivity nativePlayerActivity, long resumePosition, ExoPlayer exoPlayer) {
        this.activity = nativePlayerActivity;
        this.resumePosition = resumePosition;
        this.player = exoPlayer;
    }

    /**
     * The icon follows isPlaying, not playWhenReady, so it shows play while buffering holds
     * playback. Before the button exists, nothing happens.
     */
    public final void onIsPlayingChanged(boolean isPlaying) {
        ImageView v = this.activity.playPauseButton;
        if (v != null) {
            v.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    public final void onPlaybackStateChanged(int playbackState) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        if (playbackState == Player.STATE_READY) {
            // Reaching READY resets the retry budget, so each new run of errors gets all 3
            // attempts again.
            nativePlayerActivity.retryCount = 0;
            long resumePosition = this.resumePosition;
            if (resumePosition > 0) {
                // The seek happens only while resumeApplied is false, and sets it, so a resume
                // position does not pull playback back on a later READY.
                if (!nativePlayerActivity.resumeApplied) {
                    this.player.seekTo(resumePosition);
                    nativePlayerActivity.resumeApplied = true;
                }
            }
        }
        // Playing to the end is the only path in this listener that reports a completed result.
        if (playbackState == Player.STATE_ENDED) {
            nativePlayerActivity.finishWithResult(Activity.RESULT_OK, "completed");
        }
        // Leaving recovery clears both flags and cancels any pending stall check, so the check
        // cannot fire against a stream that is playing again.
        if (playbackState == Player.STATE_READY && this.activity.seekPending) {
            this.activity.seekPending = false;
            this.activity.userSeeking = false;
            this.activity.handler.removeCallbacks(this.activity.seekTimeoutRunnable);
        }
    }

    /**
     * The counter is reset only on READY, so errors in a row step through RETRY_DELAYS[0], [1]
     * and [2]. That array needs at least 3 entries. The fourth error in a row ends the activity.
     */
    public final void onPlayerError(PlaybackException playbackException) {
        Checks.checkParameter("error", playbackException);
        NativePlayerActivity nativePlayerActivity = this.activity;
        int retryCount = nativePlayerActivity.retryCount;
        if (retryCount < 3) {
            // The first failure has retryCount 0, which uses RETRY_DELAYS[0] and logs "attempt 1/3".
            long delay = NativePlayerActivity.RETRY_DELAYS[retryCount];
            StringBuilder sb = new StringBuilder();
            sb.append("Reconnect failed (attempt ");
            sb.append(retryCount + 1);
            sb.append("/");
            sb.append(3);
            sb.append("), retrying in ");
            sb.append(delay);
            sb.append("ms: ");
            sb.append(playbackException.getMessage());
            Log.w("NativePlayerActivity", sb.toString());
            StringBuilder sb2 = new StringBuilder();
            // lastError takes the form "<code name>: <message>", for example
            // "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: timeout". A null message becomes
            // "unknown".
            sb2.append(playbackException.getErrorCodeName());
            sb2.append(": ");
            String message = playbackException.getMessage();
            if (message == null) {
                message = "unknown";
            }
            sb2.append(message);
            // lastError is overwritten on each error, so it holds only the latest failure.
            nativePlayerActivity.lastError = sb2.toString();
            // The increment happens before the post, so the next error reads the next delay.
            this.activity.retryCount++;
            // The retry itself is the activity's retryRunnable, run after the delay on its
            // handler. This listener only schedules it.
            this.activity.handler.postDelayed(this.activity.retryRunnable, delay);
            return;
        }
        // From here no retry is scheduled and retryCount stays at 3. The activity finishes with
        // RESULT_CANCELED and "error".
        StringBuilder sb3 = new StringBuilder();
        sb3.append(playbackException.getErrorCodeName());
        sb3.append(": ");
        String message2 = playbackException.getMessage();
        if (message2 == null) {
            message2 = "unknown";
        }
        sb3.append(message2);
        sb3.append(" (stream unavailable after ");
        sb3.append(3);
        sb3.append(" reconnect attempts)");
        // The suffix records that the retries ran out, e.g. "<code name>: timeout (stream
        // unavailable after 3 reconnect attempts)".
        nativePlayerActivity.lastError = sb3.toString();
        Toast.makeText(this.activity, "Stream unavailable after 3 attempts", Toast.LENGTH_LONG).show();
        this.activity.finishWithResult(Activity.RESULT_CANCELED, "error");
    }

    /**
     * This runs only when selectedSubtitleId is set. It picks the
     * first text track whose id matches or whose MIME type is SubRip, then stops. When no track
     * matches, the selection stays as it was.
     */
    public final void onTracksChanged(Tracks tracks) {
        Checks.checkParameter("tracks", tracks);
        // A null selectedSubtitleId means no subtitle was chosen, and the player's own text
        // selection is left alone.
        String trackId = this.activity.selectedSubtitleId;
        if (trackId != null) {
            ImmutableList<Tracks.Group> groups = tracks.getGroups();
            Checks.checkValue("getGroups(...)", groups);
            // Text groups are gathered first, in the player's group order, so the search below
            // visits them in that order.
            ArrayList<Tracks.Group> textGroups = new ArrayList<>();
            for (Tracks.Group next : groups) {
                if (next.getType() == C.TRACK_TYPE_TEXT) {
                    textGroups.add(next);
                }
            }
            Iterator<Tracks.Group> it = textGroups.iterator();
            while (it.hasNext()) {
                Tracks.Group group = it.next();
                int length = group.length;
                for (int index = 0; index < length; index++) {
                    Format trackFormat = group.getTrackFormat(index);
                    Checks.checkValue("getTrackFormat(...)", trackFormat);
                    // Each track passes on either test. A SubRip track that comes before the track
                    // with the exact id therefore wins over it.
                    if (Checks.areEqual(trackFormat.id, trackId) || Checks.areEqual(trackFormat.sampleMimeType, "application/x-subrip")) {
                        // The override is applied after enabling text and clearing earlier text
                        // overrides, so exactly this one track is forced.
                        this.player.setTrackSelectionParameters(this.player.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).clearOverridesOfType(C.TRACK_TYPE_TEXT).setPreferredTextLanguage(this.activity.selectedSubtitleLanguage).setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), ListFactory.listOf(Integer.valueOf(index)))).build());
                        // The subtitle view is made visible in case it was hidden. A missing
                        // subtitle view only skips that step.
                        PlayerView v = this.activity.playerView;
                        if (v != null) {
                            View subtitleView = v.getSubtitleView();
                            if (subtitleView != null) {
                                subtitleView.setVisibility(View.VISIBLE);
                                return;
                            }
                            return;
                        }
                        // A null playerView here is treated as a fatal uninitialised state.
                        Checks.throwUninitialized("playerView");
                        throw null;
                    }
                }
            }
        }
    }
}
