/*
 * Represents one operation read from an argument map, with the method name taken from the method
 * key. Its outcome is captured in its own SqlResponse instead of being sent out. Afterwards
 * addResult or addError appends that outcome to a shared results list as a map of its own, and
 * when noResult is set both methods do nothing.
 */
package sqlite.bridge;

import results.SqlResponse;

import base.Operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SqlOperation extends Operation {
    public final Map arguments;
    public final boolean noResult;
    public final SqlResponse response;

    public SqlOperation(boolean noResult, Map arguments) {
        super(25);
        this.response = new SqlResponse();
        this.arguments = arguments;
        this.noResult = noResult;
    }

    @Override
    public final Object getArgument(String name) {
        return this.arguments.get(name);
    }

    @Override
    public final String getMethod() {
        return (String) this.arguments.get("method");
    }

    @Override
    public final boolean isNoResult() {
        return this.noResult;
    }

    @Override
    public final ResultSink getResultSink() {
        return this.response;
    }

    @Override
    public final boolean hasTransactionId() {
        return this.arguments.containsKey("transactionId");
    }

    public final void addError(ArrayList results) {
        if (this.noResult) {
            return;
        }
        // Appends an entry shaped like {error: {code, message, data}}, built from the response
        // fields. code and message are cast to String.
        HashMap map = new HashMap();
        HashMap map2 = new HashMap();
        SqlResponse response = this.response;
        map2.put("code", (String) response.code);
        map2.put("message", (String) response.message);
        map2.put("data", response.data);
        map.put("error", map2);
        results.add(map);
    }

    public final void addResult(ArrayList results) {
        if (this.noResult) {
            return;
        }
        // Appends an entry shaped like {result: value}, and a null result still produces an entry.
        HashMap map = new HashMap();
        map.put("result", this.response.result);
        results.add(map);
    }
}
