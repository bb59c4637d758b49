/*
 * Focus listener that swaps a view's background between a fixed highlight when focus arrives and
 * the stored color when it leaves.
 */
package app.player.listeners;

import android.graphics.Color;
import android.view.View;

/**
 * Both kinds paint the same colors: a fixed highlight when focused, and the given color otherwise.
 * That color must be a string Color.parseColor accepts, or it throws IllegalArgumentException.
 */
public final class ColorFocusHighlightListener implements View.OnFocusChangeListener {
    public final int kind;
    public final String color;

    public ColorFocusHighlightListener(String color, int kind) {
        this.kind = kind;
        this.color = color;
    }

    @Override
    public final void onFocusChange(View v, boolean focused) {
        int kind = this.kind;
        String color = this.color;
        switch (kind) {
            case 0:
                // The ternary parses only the branch it takes. A bad color string therefore throws
                // only when focus is lost, not when the listener is built or on first focus.
                v.setBackgroundColor(focused ? Color.parseColor("#3F78AB") : Color.parseColor(color));
                return;
            default:
                v.setBackgroundColor(focused ? Color.parseColor("#3F78AB") : Color.parseColor(color));
                return;
        }
    }
}
