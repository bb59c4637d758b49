/*
 * Switches subtitle display by rewriting the player's track selection parameters, starting from
 * the current ones so that non-text settings are kept. The mode is fixed at construction, and
 * invoke always returns Unit.
 */
package app.player.listeners;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  Mode 0 turns text tracks off and forgets the selected sidecar track and
 *  its language; any other mode turns text tracks back on.
 *  Both modes clear existing text track overrides.
 */
public final class SubtitleTrackToggler implements functions.ActionCallback {

    public final int mode;
    public final NativePlayerActivity activity;

    public SubtitleTrackToggler(NativePlayerActivity nativePlayerActivity, int mode) {
        this.mode = mode;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke() {
        NativePlayerActivity nativePlayerActivity;
        switch (this.mode) {
            case 0:
                nativePlayerActivity = this.activity;
                // Clearing selectedSubtitleId stops PlayerEventListener.onTracksChanged from
                // forcing the sidecar track back on after subtitles are turned off.
                nativePlayerActivity.selectedSubtitleId = null;
                nativePlayerActivity.selectedSubtitleLanguage = null;
                Player player = nativePlayerActivity.player;
                if (player == null) {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
                // Disabling the text type and dropping the preferred language together stop the
                // player from choosing any subtitle by itself.
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setPreferredTextLanguage(null)
                        .build());
                break;
            default:
                nativePlayerActivity = this.activity;
                Player enabledPlayer = nativePlayerActivity.player;
                if (enabledPlayer == null) {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
                // Only re-enables text. selectedSubtitleId is not restored, so without a forced
                // target the player picks a text track from its current preferences.
                enabledPlayer.setTrackSelectionParameters(enabledPlayer.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .build());
                break;
        }
        return core.Unit.INSTANCE;
    }
}
