/*
 * Receives an operation's outcome: either a success value or an error message with details.
 */
package sqlite.bridge;

public interface ResultSink {
    void sendError(String message, Object details);

    void success(Object value);
}
