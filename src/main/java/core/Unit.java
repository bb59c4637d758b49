/*
 * The single shared value returned by actions that have nothing to return.
 */
package core;

/** The "no value" result of actions. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
