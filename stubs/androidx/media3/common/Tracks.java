// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import com.google.common.collect.ImmutableList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The track groups of the current media, with which tracks are supported and selected. */
public final class Tracks {
    public static final Tracks EMPTY = new Tracks(Collections.emptyList());

    private final ImmutableList<Group> groups;

    public Tracks(List<Group> groups) {
        this.groups = ImmutableList.copyOf(groups);
    }

    public ImmutableList<Group> getGroups() {
        return groups;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tracks && groups.equals(((Tracks) o).groups);
    }

    @Override
    public int hashCode() {
        return groups.hashCode();
    }

    public static final class Group {
        public final int length;
        private final TrackGroup mediaTrackGroup;
        private final boolean[] trackSupported;
        private final boolean[] trackSelected;

        /**
         * Media3's Group takes an adaptive-support flag and per-track int support levels; this one
         * takes boolean support flags.
         */
        public Group(TrackGroup mediaTrackGroup, boolean[] trackSupported, boolean[] trackSelected) {
            if (trackSupported.length != mediaTrackGroup.length || trackSelected.length != mediaTrackGroup.length) {
                throw new IllegalArgumentException("Flag arrays must match the group length");
            }
            this.length = mediaTrackGroup.length;
            this.mediaTrackGroup = mediaTrackGroup;
            this.trackSupported = trackSupported.clone();
            this.trackSelected = trackSelected.clone();
        }

        public int getType() {
            return mediaTrackGroup.type;
        }

        public TrackGroup getMediaTrackGroup() {
            return mediaTrackGroup;
        }

        public Format getTrackFormat(int trackIndex) {
            return mediaTrackGroup.getFormat(trackIndex);
        }

        public boolean isTrackSupported(int trackIndex) {
            return trackSupported[trackIndex];
        }

        public boolean isTrackSelected(int trackIndex) {
            return trackSelected[trackIndex];
        }

        public boolean isSelected() {
            for (boolean selected : trackSelected) {
                if (selected) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Group)) {
                return false;
            }
            Group g = (Group) o;
            return mediaTrackGroup.equals(g.mediaTrackGroup)
                    && Arrays.equals(trackSupported, g.trackSupported)
                    && Arrays.equals(trackSelected, g.trackSelected);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * mediaTrackGroup.hashCode() + Arrays.hashCode(trackSupported)) + Arrays.hashCode(trackSelected);
        }
    }
}
