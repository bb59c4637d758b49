/*
 * Static helpers for capping and clamping numbers and for building lists.
 */
package util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    public static long atMost(long value, long maximum) {
        return Math.min(value, maximum);
    }

    public static int clamp(int value, int minimum, int maximum) {
        // When minimum exceeds maximum, the result is minimum. clamp(5, 0, 3) gives min(5, 3) = 3,
        // then max(0, 3) = 3.
        return Math.max(minimum, Math.min(value, maximum));
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // A fixed-size list backed by the varargs array; add, remove and set all throw.
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
