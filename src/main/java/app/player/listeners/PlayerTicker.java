/*
 * Runs periodic UI jobs for NativePlayerActivity as one Runnable that reposts itself on the
 * activity's handler; the mode fixed at construction picks the job. The debug and controls jobs
 * always repost, so they keep running until their callbacks are removed from the handler. The
 * prebuffer job stops reposting once it has started playback or prebuffering is off. Every tick
 * reads player state fresh and writes only to activity views and flags, sharing prebuffering,
 * userSeeking and bandwidthEstimate with the listeners.
 */
package app.player.listeners;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  Mode 0: mirrors player state into the debug TextView every 1 s.
 *  Mode 1: while prebuffering, polls every 500 ms and starts playback once
 *  7 s are buffered or 8 s have passed.
 *  Other modes: update seek bar, time labels and live indicator every 500 ms
 *  (not while the user is seeking).
 */
public final class PlayerTicker implements Runnable {

    /**
     * Selects the job in run(): 0 for the debug overlay, 1 for the prebuffer gate, and any other
     * value for the playback controls.
     */
    public final int mode;
    public final NativePlayerActivity activity;

    public PlayerTicker(NativePlayerActivity nativePlayerActivity, int mode) {
        this.mode = mode;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NativePlayerActivity nativePlayerActivity = this.activity;
                TextView textView = nativePlayerActivity.debugText;
                if (textView != null) {
                    Player player = nativePlayerActivity.player;
                    if (player != null) {
                        // bandwidthEstimate is written by BandwidthListener, so Speed shows its
                        // last estimate, not a measurement made on this tick.
                        long bandwidth = nativePlayerActivity.bandwidthEstimate;
                        long totalBufferedDuration = player.getTotalBufferedDuration();
                        Player positionPlayer = nativePlayerActivity.player;
                        if (positionPlayer == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        long currentPosition = positionPlayer.getCurrentPosition();
                        Player statePlayer = nativePlayerActivity.player;
                        if (statePlayer == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        String state;
                        // Maps the Player state codes (1 idle, 2 buffering, 3 ready, 4 ended) to
                        // labels. READY is split further because a ready player may still not be
                        // playing.
                        switch (statePlayer.getPlaybackState()) {
                            case 1:
                                state = "IDLE";
                                break;
                            case 2:
                                state = "BUFFERING";
                                break;
                            case 3:
                                Player playingPlayer = nativePlayerActivity.player;
                                if (playingPlayer != null) {
                                    // A player that is READY but not playing shows PREBUFFER while
                                    // mode 1 is still holding playback back; otherwise it shows
                                    // STARTING when playWhenReady is true and PAUSED when it is
                                    // false.
                                    if (!playingPlayer.isPlaying()) {
                                        if (nativePlayerActivity.prebuffering) {
                                            state = "PREBUFFER";
                                        } else {
                                            Player readyPlayer = nativePlayerActivity.player;
                                            if (readyPlayer != null) {
                                                state = readyPlayer.getPlayWhenReady() ? "STARTING" : "PAUSED";
                                            } else {
                                                runtime.Checks.throwUninitialized("player");
                                                throw null;
                                            }
                                        }
                                    } else {
                                        state = "PLAYING";
                                    }
                                } else {
                                    runtime.Checks.throwUninitialized("player");
                                    throw null;
                                }
                                break;
                            case 4:
                                state = "ENDED";
                                break;
                            default:
                                state = "UNKNOWN";
                                break;
                        }
                        StringBuilder sb = new StringBuilder("\u2500\u2500 Stream Debug \u2500\u2500\n");
                        // Bits per second divided by 1e6 gives Mbps; e.g. 4500000 prints 4.50
                        // Mbps. String.format uses the default locale, so the decimal separator
                        // may be a comma.
                        sb.append("Speed  : " + String.format("%.2f", bandwidth / 1.0E6d) + " Mbps").append('\n');
                        // Milliseconds buffered ahead become seconds with one decimal; e.g. 12345
                        // ms prints 12.3s.
                        sb.append("Buffered: " + String.format("%.1f", totalBufferedDuration / 1000.0d) + "s ahead").append('\n');
                        // Integer division truncates, so 59999 ms shows as 59s.
                        sb.append("Pos    : " + currentPosition / 1000 + "s").append('\n');
                        sb.append("State  : ".concat(state));
                        textView.setText(sb.toString());
                    }
                }
                // The job reposts even when the debug view or the player is missing, so the
                // overlay starts updating as soon as both exist.
                nativePlayerActivity.handler.postDelayed(this, 1000L);
                break;
            }

            case 1: {
                NativePlayerActivity nativePlayerActivity = this.activity;
                Player player = nativePlayerActivity.player;
                // Without a player, or once prebuffering has been cleared, the job returns without
                // reposting and the polling ends.
                if (player != null && nativePlayerActivity.prebuffering) {
                    long bufferedPosition = player.getBufferedPosition();
                    Player positionPlayer = nativePlayerActivity.player;
                    if (positionPlayer == null) {
                        runtime.Checks.throwUninitialized("player");
                        throw null;
                    }
                    // Seconds buffered ahead of the playhead, truncated; e.g. bufferedPosition
                    // 12500 ms with position 5800 ms gives 6700 ms, that is 6 s, still below the 7
                    // s threshold.
                    long bufferedSeconds = (bufferedPosition - positionPlayer.getCurrentPosition()) / 1000;
                    // prebufferStartTime must come from SystemClock.elapsedRealtime when
                    // prebuffering begins. That clock is monotonic, so wall-clock changes do not
                    // affect the 8000 ms cap.
                    long elapsedMs = SystemClock.elapsedRealtime() - nativePlayerActivity.prebufferStartTime;
                    boolean timedOut = elapsedMs >= 8000;
                    // The job keeps waiting only while both limits are unmet. For example, 6 s
                    // buffered after 3000 ms polls again in 500 ms, while 6 s after 8000 ms starts
                    // playback anyway.
                    if (bufferedSeconds < 7 && !timedOut) {
                        nativePlayerActivity.handler.postDelayed(this, 500L);
                    } else {
                        // The flag is cleared before playback starts, so the debug overlay stops
                        // showing PREBUFFER and later ticks of this job do nothing.
                        nativePlayerActivity.prebuffering = false;
                        Player startPlayer = nativePlayerActivity.player;
                        if (startPlayer == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        startPlayer.setPlayWhenReady(true);
                        String message = "Poor internet mode: buffered " + bufferedSeconds + "s, starting playback";
                        if (timedOut) {
                            message = "Poor internet mode: timeout at " + bufferedSeconds + "s after " + elapsedMs + "ms, starting playback";
                        }
                        Log.i("NativePlayerActivity", message);
                    }
                }
                break;
            }

            default: {
                NativePlayerActivity nativePlayerActivity = this.activity;
                Player player = nativePlayerActivity.player;
                // While userSeeking is set, the controls are frozen so the ticker does not move
                // the thumb or time label away from the user's drag. SeekBarListener or the READY
                // callback after a seek clears the flag.
                if (player != null && !nativePlayerActivity.userSeeking) {
                    long currentPosition = player.getCurrentPosition();
                    Player durationPlayer = nativePlayerActivity.player;
                    if (durationPlayer == null) {
                        runtime.Checks.throwUninitialized("player");
                        throw null;
                    }
                    long duration = durationPlayer.getDuration();
                    // A known, positive duration shows the seek bar and both time labels and hides
                    // the live indicator; with C.TIME_UNSET or a non-positive duration, the else
                    // branch does the opposite.
                    if (duration != -9223372036854775807L && duration > 0) {
                        ProgressBar seekBar = nativePlayerActivity.seekBar;
                        if (seekBar != null) {
                            seekBar.setVisibility(View.VISIBLE);
                            TextView currentTimeText = nativePlayerActivity.currentTimeText;
                            if (currentTimeText != null) {
                                currentTimeText.setVisibility(View.VISIBLE);
                                TextView durationText = nativePlayerActivity.durationText;
                                if (durationText != null) {
                                    durationText.setVisibility(View.VISIBLE);
                                    View liveIndicator = nativePlayerActivity.liveIndicator;
                                    if (liveIndicator != null) {
                                        liveIndicator.setVisibility(View.GONE);
                                        ProgressBar progressBar = nativePlayerActivity.seekBar;
                                        if (progressBar != null) {
                                            // Progress uses a 0..1000 scale: 30000 ms into 120000
                                            // ms gives 30000*1000/120000 = 250. The product is
                                            // computed as a long, and clamp keeps the value
                                            // between 0 and 1000.
                                            progressBar.setProgress(util.ListFactory.clamp((int) (currentPosition * 1000 / duration), 0, 1000));
                                            TextView currentTimeLabel = nativePlayerActivity.currentTimeText;
                                            if (currentTimeLabel != null) {
                                                currentTimeLabel.setText(NativePlayerActivity.formatTime(currentPosition));
                                                TextView durationLabel = nativePlayerActivity.durationText;
                                                if (durationLabel != null) {
                                                    durationLabel.setText(NativePlayerActivity.formatTime(duration));
                                                } else {
                                                    runtime.Checks.throwUninitialized("durationText");
                                                    throw null;
                                                }
                                            } else {
                                                runtime.Checks.throwUninitialized("currentTimeText");
                                                throw null;
                                            }
                                        } else {
                                            runtime.Checks.throwUninitialized("seekBar");
                                            throw null;
                                        }
                                    } else {
                                        runtime.Checks.throwUninitialized("liveIndicator");
                                        throw null;
                                    }
                                } else {
                                    runtime.Checks.throwUninitialized("durationText");
                                    throw null;
                                }
                            } else {
                                runtime.Checks.throwUninitialized("currentTimeText");
                                throw null;
                            }
                        } else {
                            runtime.Checks.throwUninitialized("seekBar");
                            throw null;
                        }
                    } else {
                        // Unknown length: the timeline widgets are hidden and the live indicator
                        // is shown instead.
                        ProgressBar seekBar = nativePlayerActivity.seekBar;
                        if (seekBar != null) {
                            seekBar.setVisibility(View.GONE);
                            TextView currentTimeText = nativePlayerActivity.currentTimeText;
                            if (currentTimeText != null) {
                                currentTimeText.setVisibility(View.GONE);
                                TextView durationText = nativePlayerActivity.durationText;
                                if (durationText != null) {
                                    durationText.setVisibility(View.GONE);
                                    View liveIndicator = nativePlayerActivity.liveIndicator;
                                    if (liveIndicator != null) {
                                        liveIndicator.setVisibility(View.VISIBLE);
                                    } else {
                                        runtime.Checks.throwUninitialized("liveIndicator");
                                        throw null;
                                    }
                                } else {
                                    runtime.Checks.throwUninitialized("durationText");
                                    throw null;
                                }
                            } else {
                                runtime.Checks.throwUninitialized("currentTimeText");
                                throw null;
                            }
                        } else {
                            runtime.Checks.throwUninitialized("seekBar");
                            throw null;
                        }
                    }
                }
                // The controls job always reposts, even while the user is seeking, so updates
                // resume on the next tick after userSeeking clears; the label can lag by up to 500
                // ms.
                nativePlayerActivity.handler.postDelayed(this, 500L);
                break;
            }
        }
    }
}
