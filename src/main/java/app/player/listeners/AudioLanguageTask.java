/*
 * Switches a player's preferred audio language when invoked. The variant picks the target type: 0
 * means a PlayerHost and any other value means a NativePlayerActivity. Both paths rebuild the
 * player's track selection parameters in the same way.
 */
package app.player.listeners;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

public final class AudioLanguageTask implements functions.ActionCallback {
    public final int variant;
    public final String language;
    public final Object target;

    public AudioLanguageTask(Object target, String language, int variant) {
        this.variant = variant;
        this.target = target;
        this.language = language;
    }

    @Override
    public final Object invoke() {
        // The variant is final, so one instance always casts its target the same way; a target of
        // the other type fails with a ClassCastException.
        switch (this.variant) {
            case 0:
                Player player = ((PlayerHost) this.target).player;
                // Manual audio overrides are cleared first, otherwise they
                // would take precedence over the preferred language.
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(this.language).build());
                break;
            default:
                Player player2 = ((NativePlayerActivity) this.target).player;
                // The activity's player field can still be null here, and the check throws instead
                // of dereferencing it.
                if (player2 == null) {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
                player2.setTrackSelectionParameters(player2.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(this.language).build());
                break;
        }
        return core.Unit.INSTANCE;
    }
}
