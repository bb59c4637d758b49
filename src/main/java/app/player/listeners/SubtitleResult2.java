package app.player.listeners;

import runtime.Checks;
import runtime.LabelFormat;

/**
 * Value class whose equality covers all five fields.
 */
public final class SubtitleResult2 {
    public final int downloadCount;
    public final int fileId;
    public final String language;
    public final String provider;
    public final String release;

    public SubtitleResult2(int i, String str, String str2, int i2, String str3) {
        this.fileId = i;
        this.language = str;
        this.release = str2;
        this.downloadCount = i2;
        this.provider = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubtitleResult2)) {
            return false;
        }
        SubtitleResult2 subtitleResult2 = (SubtitleResult2) obj;
        if (this.fileId != subtitleResult2.fileId) {
            return false;
        }
        if (!Checks.areEqual(this.language, subtitleResult2.language)) {
            return false;
        }
        if (!Checks.areEqual(this.release, subtitleResult2.release)) {
            return false;
        }
        if (this.downloadCount != subtitleResult2.downloadCount) {
            return false;
        }
        if (!Checks.areEqual(this.provider, subtitleResult2.provider)) {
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
