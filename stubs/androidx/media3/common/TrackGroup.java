// Part of the Media3 stand-in for this project.
package androidx.media3.common;

import java.util.Arrays;

public final class TrackGroup {
    public final int length;
    public final int type;
    private final Format[] formats;

    /**
     * Media3 infers the type from the first format's MIME type; here the caller passes it.
     */
    public TrackGroup(int type, Format... formats) {
        if (formats.length == 0) {
            throw new IllegalArgumentException("A track group needs at least one format");
        }
        this.type = type;
        this.formats = formats.clone();
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackGroup)) {
            return false;
        }
        TrackGroup g = (TrackGroup) o;
        return type == g.type && Arrays.equals(formats, g.formats);
    }

    @Override
    public int hashCode() {
        return 31 * type + Arrays.hashCode(formats);
    }
}
