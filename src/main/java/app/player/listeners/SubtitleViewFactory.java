/*
 * Creates a PlayerHost platform view for each view Flutter asks for, passing in the shared
 * messenger and the creation arguments decoded by StandardMessageCodec.
 */
package app.player.listeners;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class SubtitleViewFactory extends PlatformViewFactory {
    public final BinaryMessenger messenger;

    public SubtitleViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public final PlatformView create(Context context, int viewId, Object args) {
        runtime.Checks.checkParameter("context", context);
        // Creation arguments that are not a Map, including null, reach PlayerHost as null.
        return new PlayerHost(context, viewId, this.messenger, args instanceof Map ? (Map) args : null);
    }
}
