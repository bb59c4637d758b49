/*
 * Turns subtitles off when its view is clicked, then closes the dialog and, if asked, resumes
 * playback. Variant 0 works on a PlayerHost and clears its active and pending overrides. Any other
 * variant works on a NativePlayerActivity: it clears the selected subtitle id and language and
 * checks that the player is set before each use. In both branches, one new
 * TrackSelectionParameters disables the text track type, clears text overrides and resets the
 * preferred text language.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

import runtime.Checks;

public final class DismissTrackDialogListener implements View.OnClickListener {

    public final int variant;
    public final Object target;
    public final AlertDialog dialog;
    public final boolean resume;

    /**
     * The constructor takes the variant last, unlike the other listeners here, so callers must
     * pass it in that position.
     */
    public DismissTrackDialogListener(Object target, AlertDialog dialog, boolean resume, int variant) {
        this.variant = variant;
        this.target = target;
        this.dialog = dialog;
        this.resume = resume;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PlayerHost host = (PlayerHost) this.target;
                host.activeOverride = null;
                Player player = host.player;
                host.pendingOverride = null;
                // turn subtitles off
                player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setPreferredTextLanguage(null).build());
                // The dialog is dismissed only after the parameter change, so if setting the
                // parameters throws, the dialog stays open.
                this.dialog.dismiss();
                // The resume flag is fixed when the listener is built; when it is false, the
                // player is left in whatever state it was in.
                if (this.resume) {
                    player.play();
                    return;
                }
                return;
            default:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                nativePlayerActivity.selectedSubtitleId = null;
                nativePlayerActivity.selectedSubtitleLanguage = null;
                Player player2 = nativePlayerActivity.player;
                // With no player, the branch reports it through Checks.throwUninitialized and then
                // throws, so nothing after this point runs.
                if (player2 == null) {
                    Checks.throwUninitialized("player");
                    throw null;
                }
                player2.setTrackSelectionParameters(player2.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).clearOverridesOfType(C.TRACK_TYPE_TEXT).setPreferredTextLanguage(null).build());
                this.dialog.dismiss();
                if (this.resume) {
                    Player player3 = nativePlayerActivity.player;
                    if (player3 != null) {
                        player3.play();
                        return;
                    } else {
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                }
                return;
        }
    }
}
