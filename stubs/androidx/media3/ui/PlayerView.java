// Part of the Media3 stand-in for this project.
package androidx.media3.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/** Hosts a SubtitleView and refreshes its cue text from the player every 250 ms while a player is set. */
public class PlayerView extends FrameLayout {
    private static final long REFRESH_INTERVAL_MS = 250;

    private final SubtitleView subtitleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::refresh;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        super(context);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        this.player = player;
        if (player == null) {
            subtitleView.setCueText("");
        } else {
            handler.post(refreshTask);
        }
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Only stored; Media3 uses it to show or hide the playback controls, which this view lacks.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Polls every 250 ms, whereas Media3 updates the subtitles from the player's cue events.
     */
    private void refresh() {
        if (player == null) {
            return;
        }
        subtitleView.setCueText(player instanceof ExoPlayer ? ((ExoPlayer) player).getCurrentCueText() : "");
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }
}
