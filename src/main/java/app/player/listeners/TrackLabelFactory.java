/*
 * Makes one clickable label for a list entry from its text and its index. Each label starts on a
 * dark background and switches color on focus through FocusHighlightListener variant 2. On click,
 * it passes its index, the shared selection counter and the status view to a StepClickListener.
 */
package app.player.listeners;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import functions.TwoArgFunction;
import runtime.Checks;
import runtime.CounterHolder;

public final class TrackLabelFactory implements TwoArgFunction {

    public final PlayerHost host;
    public final CounterHolder selection;
    public final TextView statusView;

    public TrackLabelFactory(PlayerHost host, CounterHolder counterHolder, TextView textView) {
        this.host = host;
        this.selection = counterHolder;
        this.statusView = textView;
    }

    @Override
    public final Object invoke(Object str, Object obj) {
        String label = (String) str;
        // obj must be a boxed Integer: null fails on unboxing with NullPointerException, and
        // another type fails the cast.
        int index = (Integer) obj;
        Checks.checkParameter("label", label);
        TextView textView = new TextView(this.host.context);
        textView.setText(label);
        textView.setTextColor(-1);
        textView.setTextSize(12.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(16, 12, 16, 12);
        textView.setBackgroundColor(Color.parseColor("#2D2D2D"));
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setOnFocusChangeListener(new FocusHighlightListener(2));
        // Every label from one factory gets the same selection holder and status view, so clicks
        // on any of them act on shared state.
        textView.setOnClickListener(new StepClickListener(this.selection, index, this.statusView, 0));
        return textView;
    }
}
