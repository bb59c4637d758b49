/*
 * Plays the stream URL from the launching Intent full screen, builds its views in code and creates
 * an ExoPlayer from options stored in Flutter's shared preferences. Listener and runnable classes
 * share its state through the public fields and post their work on the main-looper handler, so
 * player and view access stays on the UI thread. The subtitle and audio menus and the subtitle
 * search dialog hand control to those classes. Every way out goes through finishWithResult, which
 * returns status, position, duration and last error to MainActivity.
 */
package com.x87player.x87_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.player.listeners.ActionDialogClickListener;
import app.player.listeners.AudioLanguageTask;
import app.player.listeners.BandwidthListener;
import app.player.listeners.ClickDispatcher;
import app.player.listeners.ColoredLabelFactory;
import app.player.listeners.DismissTrackDialogListener;
import app.player.listeners.PlayOnCancelListener;
import app.player.listeners.PlayOnClickListener;
import app.player.listeners.PlayerEventListener;
import app.player.listeners.PlayerFactory;
import app.player.listeners.PlayerRunnable;
import app.player.listeners.PlayerTicker;
import app.player.listeners.ResetSelectionClickListener;
import app.player.listeners.SearchStarter;
import app.player.listeners.SeekBarListener;
import app.player.listeners.SpinnerSelectionListener;
import app.player.listeners.StepClickListener;
import app.player.listeners.SubtitleFileFilter;
import app.player.listeners.SubtitleTrackToggler;
import app.player.listeners.TrackOverrideAction;

import functions.ActionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import runtime.ValueHolder;

/** The full-screen player that launchPlayer opens; its result tells how playback ended. */
public class NativePlayerActivity extends Activity {
    /** Waits before reconnect attempts 1, 2 and 3. */
    public static final long[] RETRY_DELAYS = {1000L, 2000L, 4000L};
    /** The subtitle sync offset steps, in ms. */
    public static final long[] STEPS = {-5000L, -1000L, -250L, 250L, 1000L, 5000L};
    /** Subtitle search languages and their labels, index-aligned. */
    public static final List<String> LANGUAGES = Arrays.asList("en", "es", "fr", "de", "it", "pt", "ro", "nl", "pl", "tr", "ar", "ru");
    /**
     * Must keep the same length and order as LANGUAGES: the spinner shows these labels, while its
     * starting index is found in LANGUAGES and the same list goes to the spinner listener.
     */
    public static final List<String> LANGUAGE_LABELS = Arrays.asList("English", "Spanish", "French", "German", "Italian", "Portuguese", "Romanian", "Dutch", "Polish", "Turkish", "Arabic", "Russian");

    /**
     * Main-looper handler shared by the tickers, the PlayerRunnables and posted subtitle loads;
     * onDestroy drops everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExoPlayer player;
    public PlayerView playerView;
    public ImageView playPauseButton;
    public TextView debugText;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView liveIndicator;
    public View controlsOverlay;
    public boolean controlsVisible;
    public long bandwidthEstimate;
    public String lastError;
    public long resumePosition;
    public int[] playerOptions;
    public Uri streamUri;

    /**
     * Each PlayerRunnable is made once and kept so the same instance can later be cancelled with
     * removeCallbacks, as refreshControls does with hideControlsRunnable; the number picks its
     * job.
     */
    public int retryCount;
    public final PlayerRunnable retryRunnable = new PlayerRunnable(this, 0);
    public final PlayerRunnable hideControlsRunnable = new PlayerRunnable(this, 1);
    public final PlayerRunnable uiRefreshRunnable = new PlayerRunnable(this, 2);
    public final PlayerRunnable seekTimeoutRunnable = new PlayerRunnable(this, 3);
    /**
     * True while a uiRefreshRunnable post is queued, so repeated refreshControls calls queue at
     * most one refresh; refreshUi clears it.
     */
    public boolean uiRefreshPending;
    public boolean resumeApplied;
    public boolean seekPending;
    public boolean userSeeking;
    public boolean prebuffering;
    /**
     * Taken from elapsedRealtime, which keeps counting in deep sleep and does not move when the
     * wall clock changes, so intervals measured from it hold.
     */
    public long prebufferStartTime;

    /** The side-loaded subtitle's track id (its file URI) and language, forced by the listeners. */
    public String selectedSubtitleId;
    public String selectedSubtitleLanguage;
    /** The subtitle sync offset in ms handed to the download. */
    public int syncOffsetMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subtitle files of earlier sessions are not needed any more.
        File[] oldFiles = getCacheDir().listFiles(new SubtitleFileFilter());
        if (oldFiles != null) {
            for (File file : oldFiles) {
                file.delete();
            }
        }
        // Flutter's shared_preferences plugin keeps its values in this file with a "flutter." key
        // prefix, which is how settings made on the Dart side are read here.
        SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A missing extra gives 0; the value is only stored here.
        resumePosition = intent.getLongExtra("startPositionMs", 0L);
        playerOptions = PlayerFactory.readPlayerOptions(prefs);
        // The views come first because later steps use playerView, debugText and the controls
        // overlay that buildViews assigns.
        setContentView(buildViews(intent.getStringExtra("title")));

        player = PlayerFactory.createPlayer(this, playerOptions, PlayerFactory.isTvDevice(this));
        player.addListener(new PlayerEventListener(this));
        player.addAnalyticsListener(new BandwidthListener(this));
        playerView.setPlayer(player);
        // Without a url the player is created and attached but never gets media or is prepared.
        if (url != null) {
            streamUri = Uri.parse(url);
            player.setMediaItem(MediaItem.fromUri(url));
            player.prepare();
        }
        if (prefs.getBoolean("flutter.poor_internet_mode", false)) {
            // Playback waits for PlayerTicker mode 1 to see enough buffered.
            prebuffering = true;
            prebufferStartTime = SystemClock.elapsedRealtime();
            // After prepare the player keeps buffering but does not start until playWhenReady
            // turns true.
            player.setPlayWhenReady(false);
            handler.post(new PlayerTicker(this, 1));
        } else {
            player.setPlayWhenReady(true);
        }
        if (prefs.getBoolean("flutter.stream_debug_overlay", false)) {
            debugText.setVisibility(View.VISIBLE);
            handler.post(new PlayerTicker(this, 0));
        }
        // Mode 2 is posted in every case, unlike modes 0 and 1, which depend on the two settings.
        handler.post(new PlayerTicker(this, 2));
        // Shows the controls at start and queues the first hide four seconds later.
        refreshControls();
    }

    private View buildViews(String title) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        playerView = new PlayerView(this);
        // The built-in controller is off, and a tap on the video shows this activity's own overlay
        // instead.
        playerView.setUseController(false);
        playerView.setOnClickListener(v -> refreshControls());
        root.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        debugText = new TextView(this);
        debugText.setTextColor(Color.GREEN);
        debugText.setBackgroundColor(Color.parseColor("#99000000"));
        debugText.setPadding(16, 16, 16, 16);
        debugText.setVisibility(View.GONE);
        root.addView(debugText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(Color.parseColor("#B3000000"));
        controls.setPadding(24, 16, 24, 16);
        TextView titleText = label(title == null ? "" : title, "#FFFFFF", 16f);
        controls.addView(titleText);

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = new ImageView(this);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        // Flips playWhenReady instead of calling play or pause; refreshControls then queues the
        // icon update and restarts the hide timer.
        playPauseButton.setOnClickListener(v -> {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            refreshControls();
        });
        row.addView(playPauseButton, new LinearLayout.LayoutParams(96, 96));
        currentTimeText = label("00:00", "#FFFFFF", 12f);
        row.addView(currentTimeText);
        seekBar = new SeekBar(this);
        // The bar runs from 0 to 1000 whatever the stream's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // Zero width with weight 1 lets the seek bar take all the width the other items in the row
        // leave.
        row.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        durationText = label("00:00", "#FFFFFF", 12f);
        row.addView(durationText);
        liveIndicator = label("LIVE", "#FFFFFF", 12f);
        liveIndicator.setBackgroundColor(Color.parseColor("#C62828"));
        liveIndicator.setPadding(12, 4, 12, 4);
        liveIndicator.setVisibility(View.GONE);
        row.addView(liveIndicator);
        TextView subtitlesButton = label("Subtitles", "#FFFFFF", 12f);
        subtitlesButton.setPadding(24, 8, 24, 8);
        subtitlesButton.setOnClickListener(v -> showSubtitleMenu());
        row.addView(subtitlesButton);
        TextView audioButton = label("Audio", "#FFFFFF", 12f);
        audioButton.setPadding(24, 8, 24, 8);
        audioButton.setOnClickListener(v -> showAudioMenu());
        row.addView(audioButton);
        controls.addView(row);
        controlsOverlay = controls;
        root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView label(String text, String color, float size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        // The size is in scaled pixels, so it follows the user's font size setting.
        view.setTextSize(size);
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    /** Minutes and seconds, with hours in front when there are any: 65000 → 01:05, 3723000 → 1:02:03. */
    public static String formatTime(long ms) {
        // Negative positions clamp to 0 and division truncates, so 999 shows 00:00; for 3723000,
        // hours = 3723 / 3600 = 1, and the 123 s left give 02 minutes and 03 seconds.
        long seconds = Math.max(0L, ms) / 1000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows the sync offset, e.g. "Sync offset: +1.25 s". */
    public static void refreshSyncOffset(NativePlayerActivity activity, TextView label) {
        // The sign is always printed: -250 shows "-0.25 s" and 0 shows "+0.00 s".
        label.setText(String.format("Sync offset: %+.2f s", activity.syncOffsetMs / 1000.0));
    }

    public final void refreshUi() {
        // Cleared first so the next refreshControls can queue a refresh again.
        uiRefreshPending = false;
        if (player != null && playPauseButton != null) {
            // The icon names the next action: pause while the player wants to play, play
            // otherwise.
            playPauseButton.setImageResource(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** Shows the controls, queues a UI refresh and hides them again after four seconds. */
    public final void refreshControls() {
        controlsOverlay.setVisibility(View.VISIBLE);
        controlsVisible = true;
        if (!uiRefreshPending) {
            uiRefreshPending = true;
            handler.post(uiRefreshRunnable);
        }
        // Removing the queued hide before posting a new one restarts the four-second window on
        // every call; without it an older hide would close the controls early.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 4000L);
    }

    /** Returns the status, the position and duration reached and the last error to MainActivity. */
    public final void finishWithResult(int resultCode, String status) {
        // The end, an error or back may each report; only the first one counts.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("status", status);
        if (player != null) {
            // Position clamps at 0, and an unknown duration, C.TIME_UNSET, is sent as 0, the same
            // value MainActivity uses when an extra is missing.
            data.putExtra("position", Math.max(0L, player.getCurrentPosition()));
            data.putExtra("duration", player.getDuration() == C.TIME_UNSET ? 0L : player.getDuration());
        }
        if (lastError != null) {
            data.putExtra("lastError", lastError);
        }
        // The result must be set before finish so it reaches MainActivity's onActivityResult.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the player only through
        // finishWithResult and its result.
        finishWithResult(RESULT_CANCELED, "dismissed");
    }

    @Override
    protected void onDestroy() {
        // Dropping every queued runnable and message before release keeps tickers and posted loads
        // from touching a released player or destroyed views.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** Subtitles off, on, each text track, and the search; the Off button also closes the menu. */
    public final void showSubtitleMenu() {
        // Row labels and actions are added in step, so each row's position matches its action's
        // position in the list.
        ArrayList<String> items = new ArrayList<>(Arrays.asList("Subtitles off", "Subtitles on"));
        ArrayList<ActionCallback> actions = new ArrayList<>(Arrays.asList(new SubtitleTrackToggler(this, 0), new SubtitleTrackToggler(this, 1)));
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Selected tracks get a check mark; with neither label nor language the row reads
                // "null".
                items.add((group.isTrackSelected(i) ? "\u2713 " : "") + (format.label != null ? format.label : String.valueOf(format.language)));
                actions.add(new TrackOverrideAction(format, this, group, i));
            }
        }
        items.add("Search subtitles\u2026");
        actions.add(() -> {
            showSubtitleSearch();
            return core.Unit.INSTANCE;
        });
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Subtitles")
                .setItems(items.toArray(new String[0]), new ActionDialogClickListener(1, actions))
                .setNeutralButton("Off", null)
                .setPositiveButton("Close", null)
                .create();
        dialog.show();
        // getButton returns null before show; replacing the listener afterwards also stops
        // AlertDialog's automatic dismiss and leaves closing to DismissTrackDialogListener.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new DismissTrackDialogListener(this, dialog, false, 1));
    }

    /** One row per audio language of the stream. */
    public final void showAudioMenu() {
        ArrayList<String> languages = new ArrayList<>();
        ArrayList<ActionCallback> actions = new ArrayList<>();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            // The first track's language stands for the whole group; groups of other types, with
            // no language or with a language already listed are skipped, so rows follow first
            // appearance.
            String language = group.getTrackFormat(0).language;
            if (group.getType() == C.TRACK_TYPE_AUDIO && language != null && !languages.contains(language)) {
                languages.add(language);
                actions.add(new AudioLanguageTask(this, language, 1));
            }
        }
        new AlertDialog.Builder(this).setTitle("Audio language")
                .setItems(languages.toArray(new String[0]), new ActionDialogClickListener(2, actions))
                .show();
    }

    /** The subtitle search dialog; playback pauses while it is open and resumes when it closes. */
    public final AlertDialog showSubtitleSearch() {
        // Read before pausing, so closing the dialog restarts playback only if it was playing when
        // the dialog opened.
        boolean resume = player.isPlaying();
        player.pause();
        SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        ValueHolder<String> language = new ValueHolder<>();
        language.value = prefs.getString("flutter.subtitle_last_language", "en");
        // Starts empty and gets the SearchStarter once the dialog exists, because the spinner's
        // listener is made before the dialog and the starter.
        ValueHolder<ActionCallback> onLanguageChange = new ValueHolder<>();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#1F2731"));
        layout.setPadding(24, 24, 24, 24);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, LANGUAGE_LABELS));
        // A stored language not in the list gives index -1, which clamps to 0, the entry for "en".
        spinner.setSelection(Math.max(0, LANGUAGES.indexOf(language.value)));
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(LANGUAGES, language, onLanguageChange));
        layout.addView(spinner);

        TextView offsetLabel = label("", "#E8EEF5", 12f);
        refreshSyncOffset(this, offsetLabel);
        layout.addView(offsetLabel);
        LinearLayout steps = new LinearLayout(this);
        ColoredLabelFactory buttons = new ColoredLabelFactory(1, this);
        for (long step : STEPS) {
            // Button labels show the step in seconds: -5000 gives "-5.00s", 250 gives "+0.25s".
            TextView stepButton = (TextView) buttons.invoke(String.format("%+.2fs", step / 1000.0), "#2A3642");
            stepButton.setOnClickListener(new StepClickListener(this, (int) step, offsetLabel, 1));
            steps.addView(stepButton);
        }
        TextView reset = (TextView) buttons.invoke("Reset", "#5D4037");
        reset.setOnClickListener(new ResetSelectionClickListener(this, offsetLabel, 1));
        steps.addView(reset);
        layout.addView(steps);

        TextView search = (TextView) buttons.invoke("Search", "#2F6EA6");
        layout.addView(search);
        LinearLayout results = new LinearLayout(this);
        results.setOrientation(LinearLayout.VERTICAL);
        layout.addView(results);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Search subtitles").setView(scroll)
                .setNegativeButton("Close", new PlayOnClickListener(1, this, resume))
                .setOnCancelListener(new PlayOnCancelListener(1, this, resume))
                .create();
        // One starter serves both a language change and the Search button, and it receives the
        // results container.
        SearchStarter starter = new SearchStarter(language, dialog, prefs, results, this, resume);
        onLanguageChange.value = starter;
        search.setOnClickListener(new ClickDispatcher(2, starter));
        dialog.show();
        return dialog;
    }
}
