// Flutter embedding stand-in: the view factories by view type.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {
    final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
