/*
 * Stores what an operation reports: sendError fills code, message and data, success fills result,
 * and fields that were never set stay null.
 */
package results;

import sqlite.bridge.ResultSink;

/**
 * Keeps the outcome of an operation instead of sending it, using the same error code as
 * ResultWrapper.
 */
public final class SqlResponse implements ResultSink {
    public String code;
    public String message;
    public Object data;
    public Object result;

    @Override
    public final void sendError(String message, Object details) {
        this.code = "sqlite_error";
        this.message = message;
        this.data = details;
    }

    @Override
    public final void success(Object value) {
        this.result = value;
    }
}
