/*
 * Immutable value holding a setting key with its default and minimum, compared and hashed by
 * value; the maximum is a fixed 60 in the hash and text but is not stored.
 */
package app.player.listeners;

public final class SettingRange {
    public final String key;
    public final int minValue;
    public final int defaultValue;

    /**
     * The argument order is key, default, then minimum, which differs from the field order above.
     */
    public SettingRange(String key, int defaultValue, int minValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof SettingRange)) {
            return false;
        }
        SettingRange settingRange = (SettingRange) obj;
        // The fixed maximum is left out because it is equal for every instance.
        return this.key.equals(settingRange.key) && this.defaultValue == settingRange.defaultValue && this.minValue == settingRange.minValue;
    }

    public final int hashCode() {
        // Folds key, default and minimum with factor 31 and adds 60; with key hash 1, default 5,
        // minimum 0: (1*31+5)*31=1116, +0, *31=34596, +60 gives 34656.
        return Integer.hashCode(60) + (Integer.hashCode(minValue) + (Integer.hashCode(defaultValue) + this.key.hashCode() * 31) * 31) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Quad(key=");
        sb.append(this.key);
        sb.append(", defaultValue=");
        sb.append(this.defaultValue);
        sb.append(", minValue=");
        sb.append(this.minValue);
        sb.append(", maxValue=");
        sb.append(60);
        sb.append(")");
        return sb.toString();
    }
}
