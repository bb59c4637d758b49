/*
 * A public int field that callers read and change in place, with no locking.
 */
package runtime;

/** A mutable int that listeners share, such as the subtitle sync offset in ms. */
public final class CounterHolder {
    public int count;
}
