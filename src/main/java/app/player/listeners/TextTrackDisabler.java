/*
 * Callback that rewrites the PlayerHost player's track selection parameters to turn text tracks
 * off (kind 0) or back on (any other kind). It returns Unit.INSTANCE in both cases.
 */
package app.player.listeners;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import functions.ActionCallback;
import core.Unit;

public final class TextTrackDisabler implements ActionCallback {
    public final int kind;
    public final PlayerHost owner;

    public TextTrackDisabler(PlayerHost owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
	switch (kind) {
	    case 0: {
		PlayerHost helper = this.owner;
		// Besides disabling text, kind 0 clears the host's stored override group and format and
		// the preferred text language.
		helper.overrideGroup = null;
		helper.overrideFormat = null;
		Player player = helper.player;
		player.setTrackSelectionParameters(
		    player.getTrackSelectionParameters().buildUpon()
		        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
		        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
		        .setPreferredTextLanguage(null)
		        .build()
		);
		break;
	    }
	    // Text is re-enabled and manual text overrides dropped, but the preferred text language is
	    // kept, so the player picks the track by that preference.
	    default: {
		Player player = this.owner.player;
		player.setTrackSelectionParameters(
		    player.getTrackSelectionParameters().buildUpon()
		        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
		        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
		        .build()
		);
		break;
	    }
	}
        return Unit.INSTANCE;
    }
}
