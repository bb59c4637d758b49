/*
 * Adapts a Flutter MethodCall to the Operation interface. The method name and arguments come from
 * the call, a transaction counts as present when the call has a transactionId argument, and
 * outcomes go back through a ResultWrapper around the channel result.
 */
package sqlite.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import base.Operation;

public final class MethodCallOperation extends Operation {
    public final MethodCall call;
    public final ResultWrapper resultWrapper;

    public MethodCallOperation(MethodCall call, MethodChannel.Result result) {
        super(25);
        this.call = call;
        this.resultWrapper = new ResultWrapper(result);
    }

    @Override
    public final Object getArgument(String key) {
        return this.call.argument(key);
    }

    @Override
    public final String getMethod() {
        return this.call.method;
    }

    @Override
    public final ResultSink getResultSink() {
        return this.resultWrapper;
    }

    @Override
    public final boolean hasTransactionId() {
        return this.call.hasArgument("transactionId");
    }
}
