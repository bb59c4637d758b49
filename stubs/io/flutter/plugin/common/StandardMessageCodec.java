// Flutter embedding stand-in: creation arguments already arrive as Java objects, so it decodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
