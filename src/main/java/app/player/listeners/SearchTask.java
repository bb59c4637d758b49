/*
 * Looks up subtitles for the title in the native player's launch intent and shows the hits in the
 * search dialog. A task built with the public constructor runs in mode 0. It calls the search
 * service with the intent's title, year, tmdbId, season, episode and the chosen language. It then
 * posts a mode 1 copy carrying the parsed list to the activity's handler. Mode 1 replaces the
 * container's rows with one focusable row per hit, or with a "No subtitles found" note.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x87player.x87_mobile.NativePlayerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import runtime.ValueHolder;

/**
 * The native player's subtitle search, twin of SubtitleTask: the search constructor fetches the
 * results off the UI thread and posts the populate constructor, which lists them as rows.
 */
public final class SearchTask implements Runnable {
    /**
     * 0 fetches and posts, and any other value populates. Only the private constructor sets a
     * non-zero mode.
     */
    public final int mode;
    /**
     * Its value is read as a String language code when the search runs, not when the task is
     * built.
     */
    public final ValueHolder language;
    public final ArrayList<NativeSubtitleResult> results;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final LinearLayout container;
    public final NativePlayerActivity activity;
    public final boolean resume;

    public SearchTask(ValueHolder language, AlertDialog dialog, SharedPreferences prefs, LinearLayout container, NativePlayerActivity activity, boolean resume) {
        this(0, language, null, dialog, prefs, container, activity, resume);
    }

    private SearchTask(int mode, ValueHolder language, ArrayList<NativeSubtitleResult> results, AlertDialog dialog, SharedPreferences prefs, LinearLayout container, NativePlayerActivity activity, boolean resume) {
        this.mode = mode;
        this.language = language;
        this.results = results;
        this.dialog = dialog;
        this.prefs = prefs;
        this.container = container;
        this.activity = activity;
        this.resume = resume;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            // fetch runs on the calling thread, so a mode 0 task must run off the main thread.
            // Only the view work is posted to the handler.
            this.activity.handler.post(new SearchTask(1, this.language, fetch(), this.dialog, this.prefs, this.container, this.activity, this.resume));
        } else {
            populate();
        }
    }

    /** The hits for the playing title in the chosen language; a failure keeps what was parsed. */
    private ArrayList<NativeSubtitleResult> fetch() {
        ArrayList<NativeSubtitleResult> found = new ArrayList<>();
        Intent intent = this.activity.getIntent();
        String lang = (String) this.language.value;
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(SubtitleDownloadTask.serviceUrl()).append("/subtitles/search?title=");
            String title = intent.getStringExtra("title");
            url.append(URLEncoder.encode(title == null ? "" : title, "UTF-8"));
            appendParam(url, "year", intent.getStringExtra("year"));
            appendParam(url, "tmdb_id", intent.getStringExtra("tmdbId"));
            // season and episode are sent only when the intent has them. An extra of another type
            // is sent as 0.
            if (intent.hasExtra("season")) {
                url.append("&season=").append(intent.getIntExtra("season", 0));
            }
            if (intent.hasExtra("episode")) {
                url.append("&episode=").append(intent.getIntExtra("episode", 0));
            }
            // A null language makes URLEncoder.encode throw, and the catch turns that into an
            // empty result.
            url.append("&lang=").append(URLEncoder.encode(lang, "UTF-8"));
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 yields an empty list with no message, which the dialog
            // shows as "No subtitles found".
            if (conn.getResponseCode() == 200) {
                try (InputStream in = conn.getInputStream()) {
                    JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // file_id is required: an item without it throws, and the hits parsed
                        // before it are kept. The other fields fall back to the chosen language,
                        // an empty release, 0 downloads and "OpenSubtitles".
                        found.add(new NativeSubtitleResult(item.getInt("file_id"), item.optString("language", lang), item.optString("release", ""), item.optInt("download_count", 0), item.optString("provider", "OpenSubtitles")));
                    }
                }
            }
        } catch (Exception e) {
            // The results gathered so far are shown.
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return found;
    }

    /**
     * Null or blank values are left out: year "2019" appends "&year=2019", while "  " appends
     * nothing.
     */
    private static void appendParam(StringBuilder url, String name, String value) throws java.io.UnsupportedEncodingException {
        if (value != null && !value.isBlank()) {
            url.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    private void populate() {
        LinearLayout container = this.container;
        // Old rows are cleared first, so a new search replaces the previous results instead of
        // adding to them.
        container.removeAllViews();
        if (this.results.isEmpty()) {
            TextView none = new TextView(this.activity);
            none.setText("No subtitles found");
            none.setTextColor(Color.parseColor("#95A5A6"));
            none.setTextSize(12.0f);
            none.setGravity(Gravity.CENTER);
            none.setPadding(0, 32, 0, 32);
            container.addView(none);
            return;
        }
        for (NativeSubtitleResult sub : this.results) {
            // For language "en", release "X" and 42 downloads, the text is "[EN] X42 ↓". ROOT
            // keeps the upper-casing independent of the device locale.
            String mainText = "[" + sub.language.toUpperCase(Locale.ROOT) + "] " + sub.release + (sub.downloadCount > 0 ? sub.downloadCount + " \u2193" : "");
            String providerText = "  \u2022  " + sub.provider;
            SpannableString text = new SpannableString(runtime.LabelFormat.concat(mainText, providerText));
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#E8EEF5")), 0, mainText.length(), 0);
            // The main part and the provider part get separate color spans, and subs.ro hits get a
            // provider color different from all others.
            text.setSpan(new ForegroundColorSpan(Color.parseColor(sub.provider.equalsIgnoreCase("subs.ro") ? "#FFD700" : "#64B5F6")), mainText.length(), text.length(), 0);
            TextView row = new TextView(this.activity);
            row.setText(text);
            row.setTextSize(13.0f);
            row.setPadding(20, 20, 20, 20);
            // Focusable in touch mode too, so a remote's D-pad can move through the rows and the
            // focus listener can mark the current one.
            row.setFocusable(true);
            row.setFocusableInTouchMode(true);
            row.setBackgroundColor(Color.parseColor("#1F2731"));
            row.setOnFocusChangeListener(new FocusHighlightListener(7));
            row.setOnClickListener(new SubtitleDownloadClickListener(this.dialog, this.prefs, sub, this.activity, this.resume));
            container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Only the first row takes focus on TV, posted so it happens once the row is attached.
            if (sub == this.results.get(0) && PlayerFactory.isTvDevice(this.activity)) {
                row.post(new FocusRequester(row, 1));
            }
            View separator = new View(this.activity);
            separator.setBackgroundColor(Color.parseColor("#556270"));
            container.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
