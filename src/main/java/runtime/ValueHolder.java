/*
 * One public field of any type, read and set directly.
 */
package runtime;

import java.io.Serializable;

/** A mutable box that listeners and tasks share. */
public final class ValueHolder<T> implements Serializable {
    public T value;
}
