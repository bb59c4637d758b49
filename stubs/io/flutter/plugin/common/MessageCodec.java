// Flutter embedding stand-in: marks the codec a platform view factory decodes its arguments with.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
