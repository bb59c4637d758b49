/*
 * Starts a subtitle search. It empties the container, shows a "Searching..." placeholder in it,
 * and starts a background thread running a SubtitleTask. That task gets the same container,
 * dialog, preferences, holders, host and resume flag. The call returns at once with Unit.INSTANCE;
 * ClickDispatcher variant 0 runs it from a click.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Unit;
import functions.ActionCallback;
import runtime.CounterHolder;
import runtime.ValueHolder;

public final class TrackListLoadTask implements ActionCallback {

    public final LinearLayout container;
    public final PlayerHost host;
    public final ValueHolder selection;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final boolean resume;
    public final CounterHolder syncOffset;

    public TrackListLoadTask(CounterHolder syncOffset, ValueHolder selection, AlertDialog alertDialog, SharedPreferences sharedPreferences, LinearLayout linearLayout, PlayerHost host, boolean resume) {
        this.container = linearLayout;
        this.host = host;
        this.selection = selection;
        this.dialog = alertDialog;
        this.prefs = sharedPreferences;
        this.resume = resume;
        this.syncOffset = syncOffset;
    }

    @Override
    public final Object invoke() {
        LinearLayout linearLayout = this.container;
        // Clearing first drops earlier results or placeholders, so repeated runs show only one
        // "Searching..." line.
        linearLayout.removeAllViews();
        PlayerHost host = this.host;
        TextView textView = new TextView(host.context);
        textView.setText("Searching...");
        textView.setTextColor(Color.parseColor("#95A5A6"));
        textView.setTextSize(12.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 32, 0, 32);
        // The placeholder is added on the calling thread before the worker starts, so it is
        // showing while the search runs; nothing here removes it.
        linearLayout.addView(textView);
        // the search itself runs off the UI thread
        new Thread(new SubtitleTask(this.syncOffset, this.selection, this.dialog, this.prefs, linearLayout, host, this.resume)).start();
        return Unit.INSTANCE;
    }
}
