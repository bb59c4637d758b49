/*
 * Hosts an ExoPlayer inside a Flutter platform view and lets Flutter drive it over a per-view
 * method channel. The constructor reads the stream and title details from the creation args and
 * builds the player from the shared Flutter buffer settings. It starts playback at once when a URL
 * is given. The tracks dialog and the subtitle search dialog are built from the player's current
 * state, and their helper tasks receive this host. loadSubtitle swaps in a media item carrying a
 * SubRip file. dispose must come last, because it releases the player every other path uses.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.x87player.x87_mobile.NativePlayerActivity;

import functions.ActionCallback;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import runtime.CounterHolder;
import runtime.ValueHolder;
import session.SubtitleSession;
import subtitle.model.SubtitleState;

/**
 * The player embedded in a Flutter screen. Its channel "native_player_view_<id>" takes play,
 * pause, showSubtitleSearch and showTracks, and tells Flutter onTapped.
 */
public final class PlayerHost implements PlatformView, MethodChannel.MethodCallHandler {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MethodChannel channel;
    public final ExoPlayer player;
    public final PlayerView playerView;
    public final FrameLayout view;
    public final SubtitleState subtitleState = new SubtitleState();
    /**
     * Null when the args carry no "url". A subtitle download click then stops with a toast instead
     * of starting.
     */
    public final Uri streamUri;
    public final String title;
    public final String year;
    public final String tmdbId;
    public final Integer season;
    public final Integer episode;
    public TrackSelectionOverride activeOverride;
    public TrackSelectionOverride pendingOverride;
    public Tracks.Group overrideGroup;
    public Format overrideFormat;

    /**
     * args may be null and any key may be missing. Text fields then become null, except title,
     * which falls back to an empty string. season and episode stay null unless the value is a
     * Number. With no URL, the player is built but given no media.
     */
    public PlayerHost(Context context, int viewId, BinaryMessenger messenger, Map args) {
        this.context = context;
        String url = args != null ? (String) args.get("url") : null;
        this.streamUri = url != null ? Uri.parse(url) : null;
        String title = args != null ? (String) args.get("title") : null;
        this.title = title != null ? title : "";
        this.year = args != null ? (String) args.get("year") : null;
        this.tmdbId = args != null ? (String) args.get("tmdbId") : null;
        this.season = args != null && args.get("season") instanceof Number ? ((Number) args.get("season")).intValue() : null;
        this.episode = args != null && args.get("episode") instanceof Number ? ((Number) args.get("episode")).intValue() : null;

        this.view = new FrameLayout(context);
        this.view.setBackgroundColor(Color.BLACK);
        this.playerView = new PlayerView(context);
        // The built-in controller is off, so taps reach the click listener instead of toggling
        // stock controls.
        this.playerView.setUseController(false);
        this.playerView.setOnClickListener(new ClickDispatcher(1, this));
        this.view.addView(this.playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // This is the file Flutter's shared_preferences plugin writes, so buffer settings chosen
        // on the Flutter side apply here.
        SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        this.player = PlayerFactory.createPlayer(context, PlayerFactory.readPlayerOptions(prefs), PlayerFactory.isTvDevice(context));
        this.playerView.setPlayer(this.player);
        if (url != null) {
            this.player.setMediaItem(MediaItem.fromUri(url));
            this.player.prepare();
            this.player.setPlayWhenReady(true);
        }
        this.channel = new MethodChannel(messenger, "native_player_view_" + viewId);
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void dispose() {
        // Pending callbacks are removed first so none runs against a released player. The view is
        // detached before the player is released.
        this.handler.removeCallbacksAndMessages(null);
        this.playerView.setPlayer(null);
        this.player.release();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "play":
                this.player.play();
                break;
            case "pause":
                this.player.pause();
                break;
            case "showSubtitleSearch":
                showSubtitleSearch();
                break;
            case "showTracks":
                showTracks();
                break;
            default:
                // Unknown methods reply notImplemented and return early, because a second reply
                // through success would be rejected.
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /** Shows the sync offset, e.g. "Sync offset: +1.25 s". */
    public static void refreshSyncOffset(CounterHolder offset, TextView label) {
        // count is in milliseconds: -500 shows "Sync offset: -0.50 s", and the %+ flag always
        // prints the sign.
        label.setText(String.format("Sync offset: %+.2f s", offset.count / 1000.0));
    }

    /** Writes the subtitle, reloads the stream at the same position with it and selects its track. */
    public final void loadSubtitle(Uri uri, String srt, String language) {
        try {
            // The language and current time in the name give each load its own cache file, so an
            // earlier subtitle file is not overwritten.
            File file = new File(this.context.getCacheDir(), "subtitle_" + language + "_" + System.currentTimeMillis() + ".srt");
            Files.writeString(file.toPath(), srt);
            Uri subtitleUri = Uri.fromFile(file);
            // Position and play state are captured first, because setting a new media item and
            // preparing it starts from the beginning.
            long position = this.player.getCurrentPosition();
            boolean wasPlaying = this.player.isPlaying();
            MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                    .setMimeType(MimeTypes.APPLICATION_SUBRIP).setLanguage(language).setSelectionFlags(C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED).setId(subtitleUri.toString()).build();
            // Before the new item loads, text is enabled, old text overrides are cleared and the
            // language is preferred. The player's own selection then picks the added SubRip track,
            // which is also flagged default and forced.
            this.player.setTrackSelectionParameters(this.player.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).clearOverridesOfType(C.TRACK_TYPE_TEXT).setPreferredTextLanguage(language).build());
            // The stream is reloaded from the uri argument, not from streamUri, with the subtitle
            // as its only side-loaded track.
            this.player.setMediaItem(new MediaItem.Builder().setUri(uri).setSubtitleConfigurations(util.ListFactory.listOf(subtitle)).build());
            this.player.prepare();
            this.player.seekTo(position);
            if (wasPlaying) {
                this.player.play();
            }
            // Subtitle state changes only after every step above succeeds. Any exception leaves it
            // as it was and shows a toast.
            this.subtitleState.session = new SubtitleSession(uri, language, subtitleUri);
            this.subtitleState.active = true;
            this.subtitleState.dirty = false;
        } catch (Exception e) {
            android.widget.Toast.makeText(this.context, "Failed to load subtitles: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** Text off and on, each text and audio track, each audio language, and the search. */
    public final AlertDialog showTracks() {
        // items and actions are filled in pairs, so entry N of the dialog list runs action N. Any
        // new entry must add to both lists.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<ActionCallback> actions = new ArrayList<>();
        items.add("Subtitles off");
        actions.add(new TextTrackDisabler(this, 0));
        items.add("Subtitles on");
        actions.add(new TextTrackDisabler(this, 1));
        ArrayList<String> languages = new ArrayList<>();
        for (Tracks.Group group : this.player.getCurrentTracks().getGroups()) {
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // A selected track gets a check mark. Without a label the language is shown, and a
                // track with neither reads "null".
                String name = (group.isTrackSelected(i) ? "\u2713 " : "") + (format.label != null ? format.label : String.valueOf(format.language));
                if (group.getType() == C.TRACK_TYPE_TEXT) {
                    items.add("Subtitle: " + name);
                    actions.add(new TrackOverrideAction(this, group, i, format));
                } else if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    items.add("Audio: " + name);
                    actions.add(new TrackOverrideTask(this, group, i, 0));
                    // Audio languages are collected once each, in first-seen order, and tracks
                    // without a language add none.
                    if (format.language != null && !languages.contains(format.language)) {
                        languages.add(format.language);
                    }
                }
            }
        }
        for (String language : languages) {
            items.add("Audio language: " + language);
            actions.add(new AudioLanguageTask(this, language, 0));
        }
        items.add("Search subtitles\u2026");
        actions.add(() -> {
            showSubtitleSearch();
            return core.Unit.INSTANCE;
        });
        AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle("Tracks")
                .setItems(items.toArray(new String[0]), new ActionDialogClickListener(0, actions))
                .setNeutralButton("Off", null)
                .setPositiveButton("Close", null)
                .create();
        dialog.show();
        // getButton returns null until the dialog is shown, so this runs after show(). A listener
        // set on the button itself replaces the dialog's own handler, so the neutral button no
        // longer closes the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new DismissTrackDialogListener(this, dialog, false, 0));
        return dialog;
    }

    /** The subtitle search dialog; playback pauses while it is open and resumes when it closes. */
    public final AlertDialog showSubtitleSearch() {
        // The play state is read before pausing, or it would always be false. Both ways of closing
        // the dialog receive this flag.
        boolean resume = this.player.isPlaying();
        this.player.pause();
        SharedPreferences prefs = this.context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        ValueHolder<String> language = new ValueHolder<>();
        // The last language saved by a subtitle download click, or "en" when none has been saved
        // yet.
        language.value = prefs.getString("flutter.subtitle_last_language", "en");
        // Filled only after the dialog and load task exist, so the language listener, built
        // earlier, reads the task through this holder.
        ValueHolder<ActionCallback> onLanguageChange = new ValueHolder<>();
        CounterHolder offset = new CounterHolder();
        ColoredLabelFactory buttons = new ColoredLabelFactory(0, this);

        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#1F2731"));
        layout.setPadding(24, 24, 24, 24);
        // LANGUAGES and LANGUAGE_LABELS are read with the same index. A saved language not in the
        // list falls back to index 0.
        int index = Math.max(0, NativePlayerActivity.LANGUAGES.indexOf(language.value));
        TextView languageLabel = (TextView) buttons.invoke(NativePlayerActivity.LANGUAGE_LABELS.get(index), "#2A3642");
        languageLabel.setOnClickListener(new SubtitleLanguageClickListener(NativePlayerActivity.LANGUAGES, language, NativePlayerActivity.LANGUAGE_LABELS, this, languageLabel, onLanguageChange));
        layout.addView(languageLabel);

        TextView offsetLabel = new TextView(this.context);
        offsetLabel.setTextColor(Color.parseColor("#E8EEF5"));
        refreshSyncOffset(offset, offsetLabel);
        layout.addView(offsetLabel);
        LinearLayout steps = new LinearLayout(this.context);
        TrackLabelFactory stepButtons = new TrackLabelFactory(this, offset, offsetLabel);
        for (long step : NativePlayerActivity.STEPS) {
            // Steps are in milliseconds: a step of 250 would be labeled "+0.25s" and passed as the
            // int 250.
            steps.addView((TextView) stepButtons.invoke(String.format("%+.2fs", step / 1000.0), (int) step));
        }
        TextView reset = (TextView) buttons.invoke("Reset", "#5D4037");
        reset.setOnClickListener(new ResetSelectionClickListener(offset, offsetLabel, 0));
        steps.addView(reset);
        layout.addView(steps);

        TextView search = (TextView) buttons.invoke("Search", "#2F6EA6");
        layout.addView(search);
        LinearLayout results = new LinearLayout(this.context);
        results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this.context);
        scroll.addView(results);
        layout.addView(scroll);

        AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle("Search subtitles").setView(layout)
                .setNegativeButton("Close", new PlayOnClickListener(0, this, resume))
                .setOnCancelListener(new PlayOnCancelListener(0, this, resume))
                .create();
        // One load task serves both the Search button and a language change. Both therefore
        // refresh the same results list with the current offset and language.
        TrackListLoadTask loadTask = new TrackListLoadTask(offset, language, dialog, prefs, results, this, resume);
        onLanguageChange.value = loadTask;
        search.setOnClickListener(new ClickDispatcher(0, loadTask));
        dialog.show();
        if (PlayerFactory.isTvDevice(this.context)) {
            // On TV, focus is requested through post so it runs after the dialog's views are laid
            // out, letting the remote start on Search.
            search.post(new FocusRequester(search, 0));
        }
        return dialog;
    }
}
