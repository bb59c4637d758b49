// Flutter embedding stand-in: holds the platform view registry of an engine.
package io.flutter.plugin.platform;

public final class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
