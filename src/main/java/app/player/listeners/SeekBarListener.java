/*
 * Connects the seek bar to the player, mapping its 0..1000 progress scale linearly onto the media
 * duration. Dragging sets userSeeking, which freezes PlayerTicker's control updates. Releasing
 * issues the seek and sets seekPending; PlayerEventListener clears both flags on the next READY,
 * and seekTimeoutRunnable acts as the 2 s fallback.
 */
package app.player.listeners;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  onProgressChanged: live time label update while dragging.
 *  onStartTrackingTouch: marks the user as seeking, removes the pending controls runnable.
 *  onStopTrackingTouch: seeks to progress * duration / 1000 and posts the
 *  seek timeout runnable with a 2 s delay; without a known duration it
 *  just clears the seeking flag.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final NativePlayerActivity activity;

    public SeekBarListener(NativePlayerActivity nativePlayerActivity) {
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NativePlayerActivity nativePlayerActivity;
        TextView textView;
        if (fromUser) {
            nativePlayerActivity = this.activity;
            Player player = nativePlayerActivity.player;
            if (player == null) {
                return;
            }
            long duration = player.getDuration();
            // No preview is shown for media of unknown or zero length; the label keeps whatever
            // PlayerTicker last wrote.
            if (duration <= 0 || duration == -9223372036854775807L) {
                return;
            }
            // progress is promoted to long before the multiplication, so long durations do not
            // overflow; e.g. progress 250 on a 120000 ms stream previews 30000 ms.
            long position = (progress * duration) / 1000;
            textView = nativePlayerActivity.currentTimeText;
            if (textView != null) {
                textView.setText(NativePlayerActivity.formatTime(position));
                return;
            } else {
                runtime.Checks.throwUninitialized("currentTimeText");
                throw null;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        nativePlayerActivity.userSeeking = true;
        // Cancelling hideControlsRunnable keeps the controls from hiding mid-drag.
        nativePlayerActivity.handler.removeCallbacks(nativePlayerActivity.hideControlsRunnable);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        PlayerRunnable playerRunnable = nativePlayerActivity.seekTimeoutRunnable;
        Handler handler = nativePlayerActivity.handler;
        Player player = nativePlayerActivity.player;

        if (player == null) {
            nativePlayerActivity.userSeeking = false;
        } else {
            long duration = player.getDuration();
            // Returns early after its own refreshControls call, so the one at the end does not run
            // twice.
            if (duration <= 0 || duration == -9223372036854775807L) {
                nativePlayerActivity.userSeeking = false;
                nativePlayerActivity.refreshControls();
                return;
            }
            // A null seekBar falls back to progress 0, which means a seek to the start.
            long position = ((long) (seekBar != null ? seekBar.getProgress() : 0) * duration) / 1000;
            nativePlayerActivity.seekPending = true;
            Player seekPlayer = nativePlayerActivity.player;
            if (seekPlayer != null) {
                seekPlayer.seekTo(position);
                // Removing before posting leaves a single pending timeout even after several quick
                // drags.
                handler.removeCallbacks(playerRunnable);
                handler.postDelayed(playerRunnable, 2000L);
            } else {
                runtime.Checks.throwUninitialized("player");
                throw null;
            }
        }
        // Reached on the no-player path and after a seek; after a seek, userSeeking stays true
        // until READY or the timeout.
        nativePlayerActivity.refreshControls();
    }
}
