// Part of the Media3 stand-in for this project.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the current subtitle cue as white text on a dark translucent box, bottom-centred. */
public class SubtitleView extends FrameLayout {
    private final TextView cueView;
    private String cueText = "";

    SubtitleView(Context context) {
        super(context);
        cueView = new TextView(context);
        cueView.setTextColor(Color.WHITE);
        cueView.setBackgroundColor(0x99000000);
        cueView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cueView.setPadding(padding, padding / 2, padding, padding / 2);
        cueView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = padding * 3;
        addView(cueView, params);
    }

    /** The text currently shown, or "" when no cue is active. */
    public String getCueText() {
        return cueText;
    }

    /**
     * Takes plain text; Media3's SubtitleView is given Cue objects through setCues instead.
     */
    void setCueText(String text) {
        String value = text == null ? "" : text;
        if (value.equals(cueText)) {
            return;
        }
        cueText = value;
        cueView.setText(value);
        cueView.setVisibility(value.isEmpty() ? GONE : VISIBLE);
    }
}
