/*
 * Abstract description of one operation for the SQLite bridge. Subclasses supply the method name,
 * the arguments by key, the result sink and whether a transaction id is present. The final helpers
 * read the "sql" and "arguments" entries through getArgument.
 */
package base;

import sqlite.bridge.ResultSink;

import java.util.List;

/**
 * Base of the operations the SQLite bridge runs: a method, its arguments and the sink that takes
 * the outcome.
 */
public abstract class Operation {
    /** Passed by every subclass (25) and kept as given. */
    public final int capacity;

    public Operation(int capacity) {
        this.capacity = capacity;
    }

    public abstract Object getArgument(String key);

    public abstract String getMethod();

    public abstract ResultSink getResultSink();

    public abstract boolean hasTransactionId();

    /** Only a batch entry can ask for no result. */
    public boolean isNoResult() {
        return false;
    }

    public final String getSql() {
        // Throws ClassCastException when the "sql" argument is not a String, and returns null when
        // getArgument does.
        return (String) getArgument("sql");
    }

    /** The values bound to the sql's parameters, or null when absent. */
    @SuppressWarnings("unchecked")
    public final List<Object> getSqlArguments() {
        return (List<Object>) getArgument("arguments");
    }
}
