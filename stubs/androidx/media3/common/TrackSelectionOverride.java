// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        for (Integer index : trackIndices) {
            if (index == null || index < 0 || index >= mediaTrackGroup.length) {
                throw new IndexOutOfBoundsException("Track index " + index + " not in group of " + mediaTrackGroup.length);
            }
        }
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndices = Collections.unmodifiableList(new ArrayList<>(trackIndices));
    }

    public int getType() {
        return mediaTrackGroup.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackSelectionOverride)) {
            return false;
        }
        TrackSelectionOverride other = (TrackSelectionOverride) o;
        return mediaTrackGroup.equals(other.mediaTrackGroup) && trackIndices.equals(other.trackIndices);
    }

    @Override
    public int hashCode() {
        return 31 * mediaTrackGroup.hashCode() + trackIndices.hashCode();
    }
}
