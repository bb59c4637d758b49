/*
 * A one-argument function that ListUtils.joinToString uses to turn each item into text.
 */
package functions;

public interface Transform {
    Object invoke(Object value);
}
