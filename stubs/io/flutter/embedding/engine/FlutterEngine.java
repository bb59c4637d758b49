// Flutter embedding stand-in: the engine is the Flutter side here. It delivers a method call on a
// named channel and hands back the reply, records what Android invokes on each channel, and creates
// a platform view of a registered type.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    /** The Flutter side's view of one reply. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object result;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        /**
         * A second answer is accepted and overwrites fields here, whereas Flutter throws
         * IllegalStateException when a reply is submitted twice.
         */
        @Override
        public void success(Object result) {
            this.answered = true;
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.answered = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            this.answered = true;
            this.notImplemented = true;
        }

        @Override
        public String toString() {
            if (!answered) return "(no reply yet)";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return "success " + result;
        }
    }

    public static final class DartExecutor implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        private final Map<String, List<MethodCall>> received = new HashMap<>();

        @Override
        public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        /**
         * Only records the call and never replies; the real engine passes it to Dart, which may
         * answer.
         */
        @Override
        public synchronized void invokeMethod(String channel, String method, Object arguments) {
            received.computeIfAbsent(channel, k -> new ArrayList<>()).add(new MethodCall(method, arguments));
        }

        public BinaryMessenger getBinaryMessenger() {
            return this;
        }
    }

    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    /**
     * Starts nothing; Flutter's constructor loads and starts the native engine.
     */
    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Sends a call on a channel as the Flutter side would; a channel with no handler answers notImplemented. */
    public Reply send(String channel, String method, Object arguments) {
        // Flutter's FlutterEngine has no such method. Here the handler runs synchronously on the
        // caller's thread, so the reply shows only what it answered before returning.
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler;
        synchronized (dartExecutor) {
            handler = dartExecutor.handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What Android invoked on a channel, oldest first. */
    public List<MethodCall> received(String channel) {
        synchronized (dartExecutor) {
            return new ArrayList<>(dartExecutor.received.getOrDefault(channel, new ArrayList<>()));
        }
    }

    /** Creates a platform view of a registered type, or returns null for an unknown type. */
    public PlatformView createView(String viewType, int viewId, Object creationArgs) {
        PlatformViewFactory factory = platformViewsController.getRegistry().getFactory(viewType);
        return factory == null ? null : factory.create(context, viewId, creationArgs);
    }
}
