/*
 * Builds a focusable label from a text string and a background color string. Variant 0 takes its
 * context from a PlayerHost; any other variant uses a NativePlayerActivity itself as the context.
 * Both branches style the view the same way and differ only in that context and in the value
 * passed to ColorFocusHighlightListener, which is set up with the same color string and handles
 * focus changes.
 */
package app.player.listeners;

import android.graphics.Color;
import android.widget.TextView;

import com.x87player.x87_mobile.NativePlayerActivity;

import functions.TwoArgFunction;
import runtime.Checks;

public final class ColoredLabelFactory implements TwoArgFunction {

    public final int variant;
    public final Object owner;

    public ColoredLabelFactory(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object str, Object obj) {
        switch (this.variant) {
            case 0:
                PlayerHost host = (PlayerHost) this.owner;
                // Both arguments arrive untyped through TwoArgFunction, so anything but strings
                // fails these casts with ClassCastException.
                String text = (String) str;
                String bgColor = (String) obj;
                Checks.checkParameter("label", text);
                Checks.checkParameter("bgColor", bgColor);
                TextView textView = new TextView(host.context);
                textView.setText(text);
                // As an ARGB int, -1 is opaque white; the gravity value 17 below is
                // Gravity.CENTER, the same constant TrackLabelFactory names.
                textView.setTextColor(-1);
                textView.setTextSize(12.0f);
                textView.setGravity(17);
                textView.setPadding(20, 12, 20, 12);
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // bgColor must be a color such as "#2D2D2D".
                textView.setBackgroundColor(Color.parseColor(bgColor));
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                textView.setOnFocusChangeListener(new ColorFocusHighlightListener(bgColor, 0));
                return textView;
            default:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.owner;
                String text2 = (String) str;
                String bgColor2 = (String) obj;
                // This branch checks the text under the name "text" rather than "label", so
                // failure messages name a different parameter.
                Checks.checkParameter("text", text2);
                Checks.checkParameter("bgColor", bgColor2);
                TextView textView2 = new TextView(nativePlayerActivity);
                textView2.setText(text2);
                textView2.setTextColor(-1);
                textView2.setTextSize(12.0f);
                textView2.setGravity(17);
                textView2.setPadding(20, 12, 20, 12);
                textView2.setBackgroundColor(Color.parseColor(bgColor2));
                textView2.setFocusable(true);
                textView2.setFocusableInTouchMode(true);
                textView2.setOnFocusChangeListener(new ColorFocusHighlightListener(bgColor2, 1));
                return textView2;
        }
    }
}
