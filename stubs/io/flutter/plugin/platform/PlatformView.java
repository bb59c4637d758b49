// Flutter embedding stand-in: an Android view shown inside a Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
