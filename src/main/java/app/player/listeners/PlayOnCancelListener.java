/*
 * Resumes playback when a dialog is cancelled, but only if the resume flag given at construction
 * is true; otherwise it does nothing. Variant 0 plays the PlayerHost's player directly. Any other
 * variant treats the owner as a NativePlayerActivity and checks that its player is set first.
 */
package app.player.listeners;

import android.content.DialogInterface;

import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

import runtime.Checks;

public final class PlayOnCancelListener implements DialogInterface.OnCancelListener {

    public final int variant;
    public final boolean resume;
    public final Object owner;

    /**
     * The owner must be a PlayerHost for variant 0 and a NativePlayerActivity for any other value,
     * or the cast fails on cancel.
     */
    public PlayOnCancelListener(int variant, Object owner, boolean resume) {
        this.variant = variant;
        this.resume = resume;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        boolean resume = this.resume;
        Object obj = this.owner;
        switch (this.variant) {
            case 0:
                if (resume) {
                    ((PlayerHost) obj).player.play();
                    return;
                }
                return;
            default:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) obj;
                if (resume) {
                    Player player = nativePlayerActivity.player;
                    if (player != null) {
                        player.play();
                        return;
                    } else {
                        // A cancel that arrives before the player exists fails here rather than
                        // being ignored, because the branch reports it and then throws.
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                }
                return;
        }
    }
}
