/*
 * Forwards a ResultSink outcome to a Flutter MethodChannel.Result, and reports every error under
 * the fixed code sqlite_error with the given message and details.
 */
package sqlite.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class ResultWrapper implements ResultSink {
    public final MethodChannel.Result result;

    public ResultWrapper(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void sendError(String message, Object details) {
        this.result.error("sqlite_error", message, details);
    }

    @Override
    public final void success(Object value) {
        this.result.success(value);
    }
}
