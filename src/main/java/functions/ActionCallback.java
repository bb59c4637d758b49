/*
 * A no-argument action, used for the player's menu rows and dialog callbacks.
 */
package functions;

/** An action without arguments; the result is usually core.Unit.INSTANCE. */
public interface ActionCallback {
    Object invoke();
}
