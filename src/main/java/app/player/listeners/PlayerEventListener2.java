package app.player.listeners;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.x87player.x87_mobile.NativePlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import collections.TrackGroupList;
import util.ListFactory;
import runtime.Checks;

/**
 * Player listener for one NativePlayerActivity. It keeps the play/pause icon in step, restores the
 * resume position, retries after errors and applies the chosen subtitle track.
 */
public final class PlayerEventListener2 implements Player.Listener {
    public final NativePlayerActivity activity;
    /**
     * A value of 0 or less means there is no position to restore.
     */
    public final long resumePosition;
    public final ExoPlayer player;

    public PlayerEventListener2(NativePlayerActivity nativePlayerActivity, long j, ExoPlayer exoPlayer) {
        this.activity = nativePlayerActivity;
        this.resumePosition = j;
        this.player = exoPlayer;
    }

    public final void onIsPlayingChanged(boolean z) {
        ImageView v = this.activity.playPauseButton;
        if (v != null) {
            v.setImageResource(z ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /**
     * State 3 is Player.STATE_READY and state 4 is Player.STATE_ENDED.
     */
    public final void onPlaybackStateChanged(int i) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        if (i == 3) {
            // Reaching READY resets the retry budget, so each new run of errors gets all 3
            // attempts again.
            nativePlayerActivity.retryCount = 0;
            long j = this.resumePosition;
            if (j > 0) {
                // The seek happens only while resumeApplied is false, and sets it, so a resume
                // position does not pull playback back on a later READY.
                if (!nativePlayerActivity.resumeApplied) {
                    this.player.seekTo(j);
                    nativePlayerActivity.resumeApplied = true;
                }
            }
        }
        if (i == 4) {
            // Result -1 is Activity.RESULT_OK.
            nativePlayerActivity.finishWithResult(-1, "completed");
        }
        // Leaving recovery clears both flags and cancels any pending stall check, so the check
        // cannot fire against a stream that is playing again.
        if (i == 3 && this.activity.seekPending) {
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
        int i = nativePlayerActivity.retryCount;
        if (i < 3) {
            // On the first failure i is 0, which uses RETRY_DELAYS[0] and logs "attempt 1/3".
            long j = NativePlayerActivity.RETRY_DELAYS[i];
            int i2 = i + 1;
            String str = "NativePlayerActivity";
            StringBuilder sb = new StringBuilder();
            sb.append("Reconnect failed (attempt ");
            sb.append(i2);
            sb.append("/");
            sb.append(3);
            sb.append("), retrying in ");
            sb.append(j);
            sb.append("ms: ");
            sb.append(playbackException.getMessage());
            Log.w(str, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append(playbackException.getErrorCodeName());
            sb2.append(": ");
            String message = playbackException.getMessage();
            if (message == null) {
                message = "unknown";
            }
            sb2.append(message);
            nativePlayerActivity.lastError = sb2.toString();
            // The increment happens before the post, so the next error reads the next delay.
            this.activity.retryCount++;
            this.activity.handler.postDelayed(this.activity.retryRunnable, j);
            return;
        }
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
        nativePlayerActivity.lastError = sb3.toString();
        // Duration 1 is Toast.LENGTH_LONG. Result 0 is Activity.RESULT_CANCELED.
        Toast.makeText(this.activity, "Stream unavailable after 3 attempts", 1).show();
        this.activity.finishWithResult(0, "error");
    }

    /**
     * This runs only when selectedSubtitleId is set. Track type 3 is C.TRACK_TYPE_TEXT. It picks the
     * first text track whose id matches or whose MIME type is SubRip, then stops. When no track
     * matches, the selection stays as it was.
     */
    public final void onTracksChanged(Tracks tracks) {
        Checks.checkParameter("tracks", tracks);
        String trackId = this.activity.selectedSubtitleId;
        if (trackId != null) {
            TrackGroupList groups = tracks.getGroups();
            Checks.checkValue("getGroups(...)", groups);
            ArrayList textGroups = new ArrayList();
            for (Object next : groups) {
                if (((Tracks.Group) next).getType() == 3) {
                    textGroups.add(next);
                }
            }
            Iterator it = textGroups.iterator();
            while (it.hasNext()) {
                Tracks.Group group = (Tracks.Group) it.next();
                int i = group.length;
                for (int i2 = 0; i2 < i; i2++) {
                    Format trackFormat = group.getTrackFormat(i2);
                    Checks.checkValue("getTrackFormat(...)", trackFormat);
                    if (Checks.areEqual(trackFormat.id, trackId) || Checks.areEqual(trackFormat.sampleMimeType, "application/x-subrip")) {
                        // The override is applied after enabling text and clearing earlier text
                        // overrides, so exactly this one track is forced.
                        this.player.setTrackSelectionParameters(this.player.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(3, false).clearOverridesOfType(3).setPreferredTextLanguage(this.activity.selectedSubtitleLanguage).setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), ListFactory.listOf(Integer.valueOf(i2)))).build());
                        PlayerView v = this.activity.playerView;
                        if (v != null) {
                            View subtitleView = v.getSubtitleView();
                            if (subtitleView != null) {
                                // Visibility 0 is View.VISIBLE.
                                subtitleView.setVisibility(0);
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
