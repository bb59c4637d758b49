/*
 * Holds a single Runnable in a final field that is set at construction.
 */
package sqlite.bridge;

public final class RunnableHolder {
    public final Runnable runnable;

    public RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
