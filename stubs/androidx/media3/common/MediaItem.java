// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import android.net.Uri;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaItem {
    /** Null when the item was built without a URI. */
    public final LocalConfiguration localConfiguration;

    private MediaItem(LocalConfiguration localConfiguration) {
        this.localConfiguration = localConfiguration;
    }

    public static MediaItem fromUri(String uri) {
        return fromUri(Uri.parse(uri));
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private Uri uri;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = subtitleConfigurations == null
                    ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(subtitleConfigurations));
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri == null ? null : new LocalConfiguration(uri, subtitleConfigurations));
        }
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final List<SubtitleConfiguration> subtitleConfigurations;

        private LocalConfiguration(Uri uri, List<SubtitleConfiguration> subtitleConfigurations) {
            this.uri = uri;
            this.subtitleConfigurations = subtitleConfigurations;
        }
    }

    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String mimeType;
        public final String language;
        public final int selectionFlags;
        public final String id;

        private SubtitleConfiguration(Builder b) {
            uri = b.uri;
            mimeType = b.mimeType;
            language = b.language;
            selectionFlags = b.selectionFlags;
            id = b.id;
        }

        public static final class Builder {
            private final Uri uri;
            private String mimeType;
            private String language;
            private int selectionFlags;
            private String id;

            public Builder(Uri uri) {
                this.uri = uri;
            }

            public Builder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setSelectionFlags(int selectionFlags) {
                this.selectionFlags = selectionFlags;
                return this;
            }

            public Builder setId(String id) {
                this.id = id;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(this);
            }
        }
    }
}
