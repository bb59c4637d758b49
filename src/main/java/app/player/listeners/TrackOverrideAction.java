/*
 * Callback that pins subtitle playback to one track. It enables text tracks, removes all existing
 * text overrides, adds an override that selects track index inside the group's media track group,
 * and sets the preferred text language from format. The constructor used fixes kind: 0 takes a
 * PlayerHost target, 1 takes a NativePlayerActivity. invoke casts target to match kind, and both
 * branches then run the same parameter chain.
 */
package app.player.listeners;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import functions.ActionCallback;
import core.Unit;
import util.ListFactory;
import runtime.Checks;

import com.x87player.x87_mobile.NativePlayerActivity;

public final class TrackOverrideAction implements ActionCallback {
    public final int kind;
    public final Object target;
    public final Tracks.Group group;
    public final int index;
    public final Format format;

    public TrackOverrideAction(PlayerHost target, Tracks.Group group, int index, Format format) {
        kind = 0;
        this.target = target;
        this.group = group;
        this.index = index;
        this.format = format;
    }

    public TrackOverrideAction(Format format, NativePlayerActivity target, Tracks.Group group, int index) {
        kind = 1;
        this.format = format;
        this.target = target;
        this.group = group;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        int trackIndex = this.index;
        Tracks.Group group = this.group;
        Object target = this.target;
        Format format = this.format;
        switch (kind) {
            case 0: {
                // This branch reads the host's player without a null check, while the activity
                // branch checks first.
                Player player = ((PlayerHost)target).player;
                // Clearing text overrides before setOverrideForType leaves only the new override
                // in place. index must be a valid track position in group, e.g. index 2 selects
                // the third track.
                player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setOverrideForType(
                            new TrackSelectionOverride(group.getMediaTrackGroup(), ListFactory.listOf(trackIndex))
                        )
                        .setPreferredTextLanguage(format.language)
                        .build()
                );
                return unit;
            }
            default: {
                NativePlayerActivity activity = (NativePlayerActivity)target;
                // The language is read before the player check, so a null format throws here.
                String language = format.language;
                Player player = activity.player;
                // The activity's player field may still be null when this runs.
                if (player == null) {
                    // Reports the uninitialized player; does not return normally.
                    Checks.throwUninitialized("player");
                    // Ends the branch, so player is known to be non-null below.
                    throw null;
                }
                player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setOverrideForType(
                            new TrackSelectionOverride(group.getMediaTrackGroup(), ListFactory.listOf(trackIndex))
                        )
                        .setPreferredTextLanguage(language)
                        .build()
                );
                return unit;
            }
        }
    }
}
