/*
 * Reacts to Media3 player events for NativePlayerActivity by reading and writing the activity's
 * fields directly; it keeps no state of its own. Reaching READY resets retryCount, applies the
 * one-time resume seek and ends a pending user seek, while ENDED closes the activity with a
 * success result. Errors are retried through the activity's handler and retryRunnable. Because
 * READY resets the shared retryCount, each successful recovery restores the full retry budget.
 * Track changes either hand the stream URL to an external app when no audio can be decoded, or
 * push a text-track override so the chosen subtitle is actually shown.
 */
package app.player.listeners;

import android.content.Intent;
import android.net.Uri;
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
import androidx.media3.ui.PlayerView;

import com.x87player.x87_mobile.NativePlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/*  onIsPlayingChanged(boolean) | updates the play/pause button icon via `playPauseButton`
 *  onPlaybackStateChanged(int) | resets the retry counter and seeks to the resume position once ready; finishes with "completed" when ended
 *  onPlayerError(PlaybackException) | retries playback with `RETRY_DELAYS` up to 3 times, then shows a Toast and finishes with "error"
 *  onTracksChanged(Tracks) | hands the stream to VLC when no audio track is playable; force-selects the chosen SRT sidecar track
 */
public final class PlayerEventListener implements Player.Listener {

    /**
     * Activity whose player, views, handler and flags every callback reads and changes; it is not
     * null-checked here, so the constructor must receive a live instance.
     */
    public final NativePlayerActivity activity;

    public PlayerEventListener(NativePlayerActivity nativePlayerActivity) {
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // A null button field skips the icon update, unlike the player fields below, which are
        // treated as required.
        ImageView imageView = this.activity.playPauseButton;
        if (imageView != null) {
            imageView.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        // State 3 is Player.STATE_READY. Reaching it means any pending retry succeeded, so the
        // retry budget in onPlayerError starts again at zero.
        if (playbackState == 3) {
            nativePlayerActivity.retryCount = 0;
        }
        // The resume seek runs once per activity: resumeApplied latches after the first seek, so
        // later READY transitions (after a retry or a user seek) do not jump back to the saved
        // position. A resumePosition of 0 or less means no resume.
        if (playbackState == 3 && !nativePlayerActivity.resumeApplied && nativePlayerActivity.resumePosition > 0) {
            Player player = nativePlayerActivity.player;
            if (player != null) {
                // The saved position is capped at the media length with atMost; e.g. resume 700000
                // ms with duration 600000 ms seeks to 600000. The cap is skipped when the duration
                // is not positive or is C.TIME_UNSET (the -9223372036854775807 sentinel), and the
                // raw position is then used.
                long duration = player.getDuration();
                long resumePosition = nativePlayerActivity.resumePosition;
                if (duration > 0) {
                    if (duration != -9223372036854775807L) {
                        resumePosition = util.ListFactory.atMost(resumePosition, duration);
                    }
                }
                Player seekPlayer = nativePlayerActivity.player;
                if (seekPlayer != null) {
                    seekPlayer.seekTo(resumePosition);
                    nativePlayerActivity.resumeApplied = true;
                } else {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
            } else {
                // The player must be set whenever READY is reported; otherwise throwUninitialized
                // is called and the method ends by throwing.
                runtime.Checks.throwUninitialized("player");
                throw null;
            }
        }
        // State 4 is Player.STATE_ENDED. Result code -1 is Activity.RESULT_OK, so the caller sees
        // a normal completion rather than the 0 (RESULT_CANCELED) used for errors and dismissals.
        if (playbackState == 4) {
            nativePlayerActivity.finishWithResult(-1, "completed");
        }
        // Completes a seek started in SeekBarListener.onStopTrackingTouch. Once the player is
        // READY at the new position, both seeking flags are dropped and the 2 s
        // seekTimeoutRunnable fallback is cancelled so it does not fire later.
        if (playbackState == 3 && nativePlayerActivity.seekPending) {
            nativePlayerActivity.seekPending = false;
            nativePlayerActivity.userSeeking = false;
            nativePlayerActivity.handler.removeCallbacks(nativePlayerActivity.seekTimeoutRunnable);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        runtime.Checks.checkParameter("error", playbackException);
        NativePlayerActivity nativePlayerActivity = this.activity;
        // retryCount counts consecutive failures since the last READY. The values 0, 1 and 2
        // schedule a retry, so the fourth failure in a row gives up.
        if (nativePlayerActivity.retryCount < 3) {
            // RETRY_DELAYS is indexed by the count before the increment, so it must hold at least
            // three entries; attempt 1 uses index 0 and attempt 3 uses index 2.
            long delay = NativePlayerActivity.RETRY_DELAYS[nativePlayerActivity.retryCount];
            StringBuilder sb = new StringBuilder("Playback error (attempt ");
            sb.append(nativePlayerActivity.retryCount + 1);
            sb.append("/3), retrying in ");
            sb.append(delay);
            sb.append("ms: ");
            sb.append(playbackException.getMessage());
            Log.w("NativePlayerActivity", sb.toString());
            // lastError keeps the error code name plus the message, with 'unknown' for a null
            // message, so the latest failure is recorded even while a retry is pending.
            nativePlayerActivity.lastError = playbackException.getErrorCodeName() + ": " + (playbackException.getMessage() != null ? playbackException.getMessage() : "unknown");
            // The count is incremented before posting, so an error raised by the retried playback
            // already sees the advanced count and picks the next delay.
            nativePlayerActivity.retryCount++;
            nativePlayerActivity.handler.postDelayed(nativePlayerActivity.retryRunnable, delay);
            return;
        }
        // Out of retries: lastError gets an '(after 3 retries)' suffix and the activity finishes
        // with result 0 and reason 'error'.
        nativePlayerActivity.lastError = playbackException.getErrorCodeName() + ": " + (playbackException.getMessage() != null ? playbackException.getMessage() : "unknown") + " (after 3 retries)";
        StringBuilder sb2 = new StringBuilder("Playback error: ");
        sb2.append(playbackException.getMessage());
        Toast.makeText(nativePlayerActivity, sb2.toString(), Toast.LENGTH_LONG).show();
        nativePlayerActivity.finishWithResult(0, "error");
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        runtime.Checks.checkParameter("tracks", tracks);
        // Across every audio group, hasAudioGroup records that the stream carries audio at all and
        // hasPlayableAudio that at least one track is both selected and decodable.
        // unsupportedCodecs collects the names of undecodable tracks for the log line.
        boolean hasPlayableAudio = false;
        boolean hasAudioGroup = false;
        ArrayList<String> unsupportedCodecs = new ArrayList<>();

        ListIterator<Tracks.Group> it = tracks.getGroups().listIterator(0);
        runtime.Checks.checkExpression("iterator(...)", it);
        while (it.hasNext()) {
            Tracks.Group tracksGroup = it.next();
            if (tracksGroup.getType() == C.TRACK_TYPE_AUDIO) {
                hasAudioGroup = true;
                for (int i = 0; i < tracksGroup.length; i++) {
                    Format format = tracksGroup.getTrackFormat(i);
                    runtime.Checks.checkExpression("getTrackFormat(...)", format);
                    boolean isSelected = tracksGroup.isTrackSelected(i);
                    boolean isSupported = tracksGroup.isTrackSupported(i);

                    String codecStr = format.codecs;
                    // The codecs string is preferred, then the MIME type, then 'unknown', so
                    // neither the log nor the codec list ever holds null.
                    if (codecStr == null) codecStr = format.sampleMimeType;
                    if (codecStr == null) codecStr = "unknown";
                    int channels = format.channelCount;
                    int sampleRate = format.sampleRate;
                    String language = format.language;
                    if (language == null) language = "?";

                    Log.i("NativePlayerActivity", "Audio track [" + i + "]: codec=" + codecStr + " channels=" + channels + " sampleRate=" + sampleRate + " lang=" + language + " selected=" + isSelected + " supported=" + isSupported);
                    // A supported but unselected track counts neither as playable nor as
                    // unsupported; any unsupported track is listed, selected or not.
                    if (isSelected && isSupported) {
                        hasPlayableAudio = true;
                    } else if (!isSupported) {
                        unsupportedCodecs.add(codecStr);
                    }
                }
            }
        }

        NativePlayerActivity nativePlayerActivity = this.activity;
        // Streams with no audio group at all are left alone; only audio that exists but cannot be
        // played triggers the hand-off.
        if (hasAudioGroup && !hasPlayableAudio) {
            StringBuilder sb = new StringBuilder("No playable audio track found. Unsupported codec(s): ");
            sb.append(collections.ListUtils.joinToString(unsupportedCodecs, null, null, null, null, 63));
            sb.append(" \u2014 launching VLC");
            Log.w("NativePlayerActivity", sb.toString());

            // The stream URL comes from the launching Intent's 'url' extra; without it no hand-off
            // happens.
            String stringExtra = nativePlayerActivity.getIntent().getStringExtra("url");
            if (stringExtra != null) {
                Player exoPlayer = nativePlayerActivity.player;
                if (exoPlayer != null) {
                    // The local player is stopped before the stream is passed to another app.
                    exoPlayer.stop();
                }

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringExtra));
                intent.setDataAndType(Uri.parse(stringExtra), "video/*");
                // The first intent is pinned to one package. startActivity throws when that
                // package is not installed, which sends control to the catch below.
                intent.setPackage("org.videolan.vlc");
                try {
                    nativePlayerActivity.startActivity(intent);
                } catch (Exception e) {
                    // VLC is not installed: let any video player handle the stream
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(stringExtra));
                    intent2.setDataAndType(Uri.parse(stringExtra), "video/*");
                    try {
                        nativePlayerActivity.startActivity(intent2);
                    } catch (Exception e2) {
                        // If no app accepts the unpinned intent either, the failure is only
                        // logged; the activity still finishes below.
                        Log.e("NativePlayerActivity", "VLC fallback failed: " + e2.getMessage());
                    }
                }
                // The activity finishes with result 0 and reason 'dismissed' whether or not an
                // external app was started.
                nativePlayerActivity.finishWithResult(0, "dismissed");
            }
        }
        // selectedSubtitleId names the sidecar track to force. SubtitleTrackToggler mode 0 sets it
        // to null, which turns this re-selection off.
        String targetId = nativePlayerActivity.selectedSubtitleId;
        if (targetId != null) {
            List<Tracks.Group> groups = tracks.getGroups();
            runtime.Checks.checkExpression("getGroups(...)", groups);
            // Only text groups are collected, in the order the player reports them, so both
            // searches below return the first match in that order.
            List<Tracks.Group> subGroups = new ArrayList<>();
            int size = groups.size();
            int i = 0;
            while(i < size) {
                Tracks.Group group = groups.get(i);
                i++;
                if (group.getType() == C.TRACK_TYPE_TEXT) subGroups.add(group);
            }
          // foundGroup and foundIndex together address one track; foundIndex only has meaning when
          // foundGroup is non-null.
          Tracks.Group foundGroup=null;
          int foundIndex=0;

          for (Tracks.Group group : subGroups) {
              int j=0;
              while(j<group.length){
                  // Format.id may be null, so the comparison goes through areEqual rather than
                  // calling equals on the id.
                  if(runtime.Checks.areEqual(group.getTrackFormat(j).id,targetId)){
                      foundGroup=group;
                      foundIndex=j;
                      break;
                  }
                  j++;
              }
            // The inner break only leaves the while loop; this check then stops the outer loop at
            // the first group with a match.
            if(foundGroup!=null)break;
          }

          // fall back to the first SRT track when the chosen id is not present
          if(foundGroup==null){
              for (Tracks.Group group : subGroups) {
                  int j=0;
                  while(j<group.length){
                      if(runtime.Checks.areEqual(group.getTrackFormat(j).sampleMimeType,"application/x-subrip")){
                          foundGroup=group;
                          foundIndex=j;
                          break;
                      }
                      j++;
                  }
                if(foundGroup!=null)break;
              }
          }

            // A track that is already selected is left alone, so the selection parameters are not
            // rebuilt on every track change.
            if (foundGroup != null && !foundGroup.isTrackSelected(foundIndex)) {
                Log.i("NativePlayerActivity", "onTracksChanged: force-selecting SRT sidecar (id=" + targetId + ", lang=" + nativePlayerActivity.selectedSubtitleLanguage + ", index=" + foundIndex + ")");
                Player exoPlayer2 = nativePlayerActivity.player;
                if (exoPlayer2 == null) {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
                // Building on the current parameters keeps the non-text settings. Text is
                // re-enabled, earlier text overrides are cleared so only this one applies, the
                // preferred language is set, and the override pins exactly foundIndex within the
                // group's media track group.
                exoPlayer2.setTrackSelectionParameters(
                        exoPlayer2.getTrackSelectionParameters().buildUpon()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                .setPreferredTextLanguage(nativePlayerActivity.selectedSubtitleLanguage)
                                .setOverrideForType(new TrackSelectionOverride(foundGroup.getMediaTrackGroup(), util.ListFactory.listOf(Integer.valueOf(foundIndex))))
                                .build()
                );
                PlayerView playerView = nativePlayerActivity.playerView;
                if (playerView == null) {
                    runtime.Checks.throwUninitialized("playerView");
                    throw null;
                }
                // The subtitle view is made visible so the forced track is drawn; a null subtitle
                // view is tolerated.
                View subtitleView = playerView.getSubtitleView();
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
