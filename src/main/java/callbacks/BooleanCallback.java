/*
 * A callback that receives one nullable Boolean value.
 */
package callbacks;

public interface BooleanCallback {
    void invoke(Boolean value);
}
