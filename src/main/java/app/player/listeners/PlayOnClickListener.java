/*
 * Resumes playback when a dialog button or item is clicked, if the resume flag given at
 * construction is true. Variant 0 plays the PlayerHost's player directly. Any other variant treats
 * the owner as a NativePlayerActivity and checks that its player is set before playing.
 */
package app.player.listeners;

import android.content.DialogInterface;

import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

import runtime.Checks;

public final class PlayOnClickListener implements DialogInterface.OnClickListener {

    public final int variant;
    public final boolean resume;
    public final Object owner;

    public PlayOnClickListener(int variant, Object owner, boolean resume) {
        this.variant = variant;
        this.resume = resume;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index i is never read, so any button or item resumes playback when resume is
        // true.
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
                        // If the activity's player is not yet set, this reports it and then
                        // throws, so the click fails instead of doing nothing.
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                }
                return;
        }
    }
}
