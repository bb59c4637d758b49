/*
 * Swaps a view's background between two fixed colors as it gains or loses focus, with the pair
 * picked by variant. Variants 0 and 4 share one pair; 1, 2, 5 and 6 share another; 3 and any other
 * value share a third. The first two pairs use the same focused color.
 */
package app.player.listeners;

import android.graphics.Color;
import android.view.View;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final int variant;

    public FocusHighlightListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.variant) {
            case 0:
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2A3642"));
                return;
            case 1:
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2D2D2D"));
                return;
            case 2:
                // TrackLabelFactory uses variant 2, and its unfocused color matches the "#2D2D2D"
                // background those labels start with, so losing focus restores their first look.
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2D2D2D"));
                return;
            case 3:
                view.setBackgroundColor(z ? Color.parseColor("#2F6EA6") : Color.parseColor("#1F2731"));
                return;
            case 4:
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2A3642"));
                return;
            case 5:
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2D2D2D"));
                return;
            case 6:
                view.setBackgroundColor(z ? Color.parseColor("#3F78AB") : Color.parseColor("#2D2D2D"));
                return;
            default:
                view.setBackgroundColor(z ? Color.parseColor("#2F6EA6") : Color.parseColor("#1F2731"));
                return;
        }
    }
}
