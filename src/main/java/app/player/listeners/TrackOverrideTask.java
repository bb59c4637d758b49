/*
 * Selects a single track in a group by setting the player's track selection to an override for
 * that group that holds only trackIndex. The override is built from the group's media track group.
 * setOverrideForType replaces any override already set for the same track type, so a new pick
 * undoes the previous one. Both variants run identical code.
 */
package app.player.listeners;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import core.Unit;
import functions.ActionCallback;
import util.ListFactory;

public final class TrackOverrideTask implements ActionCallback {
    public final int variant;
    public final PlayerHost host;
    public final Tracks.Group group;
    public final int trackIndex;

    /**
     * trackIndex must be a track position inside group; it is wrapped in a one-element list, so
     * the override selects exactly that track.
     */
    public TrackOverrideTask(PlayerHost host, Tracks.Group group, int trackIndex, int variant) {
        this.variant = variant;
        this.host = host;
        this.group = group;
        this.trackIndex = trackIndex;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                Player player = this.host.player;
                // Building on the current parameters keeps every other setting as it was; only the
                // override for this group's track type changes.
                player.setTrackSelectionParameters(
                    player.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(new TrackSelectionOverride(this.group.getMediaTrackGroup(), ListFactory.listOf(Integer.valueOf(this.trackIndex)))).build());
                return Unit.INSTANCE;
            default:
                Player player2 = this.host.player;
                player2.setTrackSelectionParameters(
                    player2.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(new TrackSelectionOverride(this.group.getMediaTrackGroup(), ListFactory.listOf(Integer.valueOf(this.trackIndex)))).build());
                return Unit.INSTANCE;
        }
    }
}
