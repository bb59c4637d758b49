// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import java.util.Objects;

/**
 * Holds only a few of the real Format's fields, and equals and hashCode cover just these.
 */
public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final String codecs;
    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;

    private Format(Builder b) {
        id = b.id;
        label = b.label;
        // Kept as given in this stub; the real Format normalizes the language code when it is
        // built.
        language = b.language;
        codecs = b.codecs;
        sampleMimeType = b.sampleMimeType;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        selectionFlags = b.selectionFlags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Format)) {
            return false;
        }
        Format f = (Format) o;
        return channelCount == f.channelCount
                && sampleRate == f.sampleRate
                && selectionFlags == f.selectionFlags
                && Objects.equals(id, f.id)
                && Objects.equals(label, f.label)
                && Objects.equals(language, f.language)
                && Objects.equals(codecs, f.codecs)
                && Objects.equals(sampleMimeType, f.sampleMimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, language, codecs, sampleMimeType, channelCount, sampleRate, selectionFlags);
    }

    public static final class Builder {
        private String id;
        private String label;
        private String language;
        private String codecs;
        private String sampleMimeType;
        private int channelCount = -1;
        private int sampleRate = -1;
        private int selectionFlags;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setCodecs(String codecs) {
            this.codecs = codecs;
            return this;
        }

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setSelectionFlags(int selectionFlags) {
            this.selectionFlags = selectionFlags;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
