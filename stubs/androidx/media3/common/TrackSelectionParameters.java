// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Immutable track selection constraints; change them through {@link #buildUpon()}. */
public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new Builder().build();

    public final Set<Integer> disabledTrackTypes;
    public final Map<TrackGroup, TrackSelectionOverride> overrides;
    public final List<String> preferredTextLanguages;
    public final List<String> preferredAudioLanguages;

    private TrackSelectionParameters(Builder b) {
        disabledTrackTypes = Collections.unmodifiableSet(new LinkedHashSet<>(b.disabledTrackTypes));
        overrides = Collections.unmodifiableMap(new LinkedHashMap<>(b.overrides));
        preferredTextLanguages = Collections.unmodifiableList(new ArrayList<>(b.preferredTextLanguages));
        preferredAudioLanguages = Collections.unmodifiableList(new ArrayList<>(b.preferredAudioLanguages));
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Set<Integer> disabledTrackTypes = new LinkedHashSet<>();
        private final Map<TrackGroup, TrackSelectionOverride> overrides = new LinkedHashMap<>();
        private final List<String> preferredTextLanguages = new ArrayList<>();
        private final List<String> preferredAudioLanguages = new ArrayList<>();

        public Builder() {}

        private Builder(TrackSelectionParameters p) {
            disabledTrackTypes.addAll(p.disabledTrackTypes);
            overrides.putAll(p.overrides);
            preferredTextLanguages.addAll(p.preferredTextLanguages);
            preferredAudioLanguages.addAll(p.preferredAudioLanguages);
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            Iterator<TrackSelectionOverride> it = overrides.values().iterator();
            while (it.hasNext()) {
                if (it.next().getType() == trackType) {
                    it.remove();
                }
            }
            return this;
        }

        /** Replaces any override of the same track type. */
        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        /** Null clears the preference. */
        public Builder setPreferredTextLanguage(String language) {
            // Keeps the code as given; Media3 normalizes language codes here, so matching in this
            // stub sees the raw string.
            preferredTextLanguages.clear();
            if (language != null) {
                preferredTextLanguages.add(language);
            }
            return this;
        }

        /** Null clears the preference. */
        public Builder setPreferredAudioLanguage(String language) {
            // Stored unnormalized, unlike Media3, which normalizes the code.
            preferredAudioLanguages.clear();
            if (language != null) {
                preferredAudioLanguages.add(language);
            }
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}
