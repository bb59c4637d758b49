// Flutter embedding stand-in: the message link between Android and the Flutter side, at the level
// of method calls (no byte encoding).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
