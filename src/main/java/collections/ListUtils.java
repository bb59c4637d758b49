/*
 * A string-join helper in which a bit mask picks which arguments take their defaults.
 */
package collections;

import functions.Transform;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Joins the items, each through transform when one is given. A set bit of defaults takes the
     * default for that argument: 1 separator ", ", 2 prefix "", 4 postfix "", 8 no transform.
     */
    public static String joinToString(List list, String separator, String prefix, String postfix, Transform transform, int defaults) {
        // With list [1, 2] and defaults 15 the result is "1, 2" whatever the other arguments; with
        // defaults 0, separator "-", prefix "[" and postfix "]" it is "[1-2]".
        StringBuilder sb = new StringBuilder((defaults & 2) != 0 ? "" : prefix);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append((defaults & 1) != 0 ? ", " : separator);
            }
            // A null transform falls back to the raw item even when bit 8 is clear, and appending
            // an Object writes "null" for a null item.
            sb.append((defaults & 8) != 0 || transform == null ? list.get(i) : transform.invoke(list.get(i)));
        }
        return sb.append((defaults & 4) != 0 ? "" : postfix).toString();
    }
}
