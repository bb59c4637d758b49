/*
 * Value object for one subtitle search hit, made of a file id, language, release name, download
 * count and provider. equals, hashCode and toString each cover these same five fields, in the
 * order they are declared.
 */
package app.player.listeners;

public final class SubtitleResult {
    public final int downloadCount;
    public final int fileId;
    public final String language;
    public final String provider;
    public final String release;

    public SubtitleResult(int fileId, String language, String release, int downloadCount, String provider) {
        this.fileId = fileId;
        this.language = language;
        this.release = release;
        this.downloadCount = downloadCount;
        this.provider = provider;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubtitleResult)) {
            return false;
        }
        SubtitleResult other = (SubtitleResult) obj;
        // The int fields are compared first and cheaply; the string fields go through areEqual.
        if (this.fileId != other.fileId) {
            return false;
        }
        if (!runtime.Checks.areEqual(this.language, other.language)) {
            return false;
        }
        if (!runtime.Checks.areEqual(this.release, other.release)) {
            return false;
        }
        if (this.downloadCount != other.downloadCount) {
            return false;
        }
        return runtime.Checks.areEqual(this.provider, other.provider);
    }

    @Override
    public final int hashCode() {
        int result;
        // The hash starts from fileId and folds in each later field with a multiplier of 31.
        // provider.hashCode() is called directly, so a null provider makes hashCode throw a
        // NullPointerException.
        result = Integer.hashCode(this.fileId) * 31;
        return this.provider.hashCode() + ((Integer.hashCode(this.downloadCount) + runtime.LabelFormat.mixHash(runtime.LabelFormat.mixHash(result, 31, this.language), 31, this.release)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SubtitleResult(fileId=");
        sb.append(this.fileId);
        sb.append(", language=");
        sb.append(this.language);
        sb.append(", release=");
        sb.append(this.release);
        sb.append(", downloadCount=");
        sb.append(this.downloadCount);
        sb.append(", provider=");
        // The output starts like SubtitleResult(fileId=7, language=en, release=...,
        // downloadCount=3, provider= and finishWithText receives the provider and the closing
        // parenthesis.
        return runtime.LabelFormat.finishWithText(sb, this.provider, ")");
    }
}
