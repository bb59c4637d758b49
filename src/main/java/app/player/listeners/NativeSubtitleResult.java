/*
 * Immutable record of one hit from the native player's subtitle search. SearchTask builds it from
 * each JSON item, using defaults for every field except the file id. SearchTask then turns it into
 * a list row whose click starts the download. equals, hashCode and toString all cover the same
 * five fields.
 */
package app.player.listeners;

import runtime.Checks;
import runtime.LabelFormat;

/**
 * Value class whose equality covers all five fields.
 */
public final class NativeSubtitleResult {
    /**
     * Shown next to the release only when it is above zero.
     */
    public final int downloadCount;
    public final int fileId;
    public final String language;
    /**
     * Compared case-insensitively against "subs.ro" to choose the row's provider color, and set to
     * "OpenSubtitles" when the search item has none.
     */
    public final String provider;
    public final String release;

    public NativeSubtitleResult(int fileId, String language, String release, int downloadCount, String provider) {
        this.fileId = fileId;
        this.language = language;
        this.release = release;
        this.downloadCount = downloadCount;
        this.provider = provider;
    }

    /**
     * Fields are compared one at a time, and the first difference returns false. The three text
     * fields go through Checks.areEqual rather than String.equals.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeSubtitleResult)) {
            return false;
        }
        NativeSubtitleResult other = (NativeSubtitleResult) obj;
        if (this.fileId != other.fileId) {
            return false;
        }
        if (!Checks.areEqual(this.language, other.language)) {
            return false;
        }
        if (!Checks.areEqual(this.release, other.release)) {
            return false;
        }
        if (this.downloadCount != other.downloadCount) {
            return false;
        }
        if (!Checks.areEqual(this.provider, other.provider)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash combines the fields in the same order as equals, with multiplier 31.
        // provider.hashCode() is called directly, so provider must not be null.
        return this.provider.hashCode() + (Integer.hashCode(this.downloadCount) + LabelFormat.mixHash(LabelFormat.mixHash(Integer.hashCode(this.fileId) * 31, 31, this.language), 31, this.release)) * 31;
    }

    public final String toString() {
        // The label reads "SubtitleResult", not the class name.
        StringBuilder sb = new StringBuilder("SubtitleResult(fileId=");
        sb.append(this.fileId);
        sb.append(", language=");
        sb.append(this.language);
        sb.append(", release=");
        sb.append(this.release);
        sb.append(", downloadCount=");
        sb.append(this.downloadCount);
        sb.append(", provider=");
        return LabelFormat.finishWithText(sb, this.provider, ")");
    }
}
