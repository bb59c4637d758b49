/*
 * Starts a search from an action callback. It clears the result container, shows a grey, centred
 * 'Searching...' placeholder, and launches a SearchTask on a new thread with the same resolver,
 * dialog, preferences, container, activity and subtitle flag it was built with.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  Replaces the result list with a "Searching..." placeholder and runs the
 *  search on a background thread.
 */
public final class SearchStarter implements functions.ActionCallback {

    public final LinearLayout container;
    public final NativePlayerActivity activity;
    public final runtime.ValueHolder resolver;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final boolean loadSubtitles;

    public SearchStarter(runtime.ValueHolder valueHolder, AlertDialog alertDialog, SharedPreferences sharedPreferences, LinearLayout linearLayout, NativePlayerActivity nativePlayerActivity, boolean loadSubtitles) {
        this.container = linearLayout;
        this.activity = nativePlayerActivity;
        this.resolver = valueHolder;
        this.dialog = alertDialog;
        this.prefs = sharedPreferences;
        this.loadSubtitles = loadSubtitles;
    }

    @Override
    public final Object invoke() {
        LinearLayout linearLayout = this.container;
        // The old results are removed on the calling thread before the worker starts, so none
        // remain when new ones are added.
        linearLayout.removeAllViews();

        TextView textView = new TextView(this.activity);
        textView.setText("Searching...");
        textView.setTextColor(Color.parseColor("#95A5A6"));
        textView.setTextSize(12.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 32, 0, 32);
        linearLayout.addView(textView);

        // Each invoke starts a new Thread, and nothing here stops an earlier search.
        new Thread(new SearchTask(this.resolver, this.dialog, this.prefs, this.container, this.activity, this.loadSubtitles)).start();
        // Unit.INSTANCE only satisfies the callback's return type; the search is still running
        // when this returns.
        return core.Unit.INSTANCE;
    }
}
