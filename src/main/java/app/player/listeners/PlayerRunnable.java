/*
 * Runs one of four delayed tasks for a NativePlayerActivity, chosen by taskType at construction,
 * so one activity can hold several instances. Reconnection releases the player and builds a fresh
 * one from the intent url. It attaches a listener that carries the old position forward. The other
 * tasks hide the controls overlay, refresh the UI, or clear the seek flags. Every task reads and
 * writes the activity's fields directly.
 */
package app.player.listeners;

import android.util.Log;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.x87player.x87_mobile.NativePlayerActivity;

import runtime.Checks;

/**
 * Delayed tasks of {@link NativePlayerActivity}: 0 reconnects the stream, 1 hides the controls,
 * 2 refreshes the UI, any other type clears a stuck seek guard.
 */
public final class PlayerRunnable implements Runnable {
    /**
     * 0 reconnects, 1 hides the controls, 2 refreshes the UI, and any other value clears the seek
     * guard.
     */
    public final int taskType;
    public final NativePlayerActivity activity;

    public PlayerRunnable(NativePlayerActivity nativePlayerActivity, int i) {
        this.taskType = i;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void run() {
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (this.taskType) {
            case 0:
                // The task may fire after the activity has begun closing, so it does nothing then.
                if (nativePlayerActivity.isFinishing() || nativePlayerActivity.isDestroyed()) {
                    return;
                }
                String stringExtra = nativePlayerActivity.getIntent().getStringExtra("url");
                if (stringExtra == null) {
                    return;
                }
                Log.i("NativePlayerActivity", "Reconnecting stream (attempt " + nativePlayerActivity.retryCount + "/3)");
                Player player = nativePlayerActivity.player;
                if (player != null) {
                    // The position is read from the old player before it is released. A negative
                    // value is clamped to 0, so playback resumes from the start.
                    long currentPosition = player.getCurrentPosition();
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }
                    boolean isTv = PlayerFactory.isTvDevice(nativePlayerActivity);
                    ExoPlayer exoPlayer = nativePlayerActivity.player;
                    if (exoPlayer != null) {
                        // Replace the player with a fresh one and resume from the last position
                        exoPlayer.release();
                        // Cleared before the new player exists, so the resume is marked as not yet
                        // done for it.
                        nativePlayerActivity.resumeApplied = false;
                        // Built from the activity's playerOptions and the TV check made above.
                        ExoPlayer newPlayer = PlayerFactory.createPlayer(nativePlayerActivity, nativePlayerActivity.playerOptions, isTv);
                        PlayerView playerView = nativePlayerActivity.playerView;
                        if (playerView != null) {
                            playerView.setPlayer(newPlayer);
                            newPlayer.setMediaItem(MediaItem.fromUri(stringExtra));
                            newPlayer.prepare();
                            newPlayer.setPlayWhenReady(true);
                            // The listener receives the saved position and the new player, because
                            // the released player can no longer supply either.
                            newPlayer.addListener(new ReconnectedPlayerListener(nativePlayerActivity, currentPosition, newPlayer));
                            // The field is replaced only after the new player is fully set up.
                            nativePlayerActivity.player = newPlayer;
                            return;
                        }
                        Checks.throwUninitialized("playerView");
                        throw null;
                    }
                    Checks.throwUninitialized("player");
                    throw null;
                }
                return;
            case 1:
                // A queued refresh is cancelled and run immediately, so the UI is current before
                // the controls disappear.
                if (nativePlayerActivity.uiRefreshPending) {
                    nativePlayerActivity.handler.removeCallbacks(nativePlayerActivity.uiRefreshRunnable);
                    nativePlayerActivity.refreshUi();
                }
                View view = nativePlayerActivity.controlsOverlay;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    // Kept in step with the overlay's visibility.
                    nativePlayerActivity.controlsVisible = false;
                    return;
                }
                Checks.throwUninitialized("controlsOverlay");
                throw null;
            case 2:
                nativePlayerActivity.refreshUi();
                return;
            default:
                Log.w("NativePlayerActivity", "Seek guard timed out — clearing userSeeking");
                // Both flags are cleared together, so a seek that never completed does not leave
                // the activity stuck in the seeking state.
                nativePlayerActivity.seekPending = false;
                nativePlayerActivity.userSeeking = false;
                return;
        }
    }
}
