/*
 * Static string helpers: plain concatenation, appending text then a suffix to a builder, and one
 * hash step.
 */
package runtime;

/** String and hash helpers of the value classes and labels. */
public final class LabelFormat {
    private LabelFormat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String finishWithText(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    public static int mixHash(int hash, int multiplier, String text) {
        // Adds the text's hash, then multiplies; int overflow wraps silently. With hash 1,
        // multiplier 31 and text "a" (hash 97), the result is 98 * 31 = 3038.
        return (hash + text.hashCode()) * multiplier;
    }
}
