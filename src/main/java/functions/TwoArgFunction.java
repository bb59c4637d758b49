/*
 * A function of two arguments that returns one value.
 */
package functions;

public interface TwoArgFunction {
    Object invoke(Object first, Object second);
}
