/*
 * Static null and equality guards. Each null check returns normally when the value is present and
 * otherwise throws NullPointerException with a message built from the given name or expression,
 * while throwUninitialized always throws.
 */
package runtime;

/**
 * Null and equality checks shared by the player classes. Each failing check throws, so a caller
 * may follow it with {@code throw null} to satisfy the compiler.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and a non-null first value decides through its own equals.
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkExpression(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkValue(String expression, Object value) {
        // Same check and message as checkExpression.
        checkExpression(expression, value);
    }

    public static void checkParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * For a property named player the message reads "lateinit property player has not been
     * initialized".
     */
    public static void throwUninitialized(String property) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + property + " has not been initialized");
    }
}
