/*
 * Robolectric tests of the embedded player view that MainActivity's engine creates as view 7 for a
 * 30-second playlist. setUp starts the activity, creates the view with a title, year and season,
 * and idles until playback is running. Tests drive the host through its method channel and its
 * dialogs, and read the player and the subtitle state. startServer serves two SRT files and
 * publishes the server's URL through the subtitles.url property; tearDown undoes both. The dialog
 * helpers reach views by child index, so they depend on the search dialog's layout order.
 */
package app.player.listeners;

import static com.x87player.x87_mobile.NativePlayerActivityTest.idle;
import static com.x87player.x87_mobile.NativePlayerActivityTest.prefs;
import static com.x87player.x87_mobile.SubtitleSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.x87player.x87_mobile.MainActivity;
import com.x87player.x87_mobile.TestMedia;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import subtitleservice.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerHostTest {
    /**
     * The suffix matches the view id 7 passed to createView in setUp.
     */
    private static final String CHANNEL = "native_player_view_7";
    /**
     * One SRT cue shown from 1 s to 4 s; the placeholder is the cue's text.
     */
    private static final String CUE = "1\n00:00:01,000 --> 00:00:04,000\n%s\n";

    private FlutterEngine engine;
    private PlayerHost host;
    private SubtitleServer server;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        String url = TestMedia.playlist(activity.getCacheDir(), 30, true).toURI().toString();
        host = (PlayerHost) engine.createView(MainActivity.PLAYER_VIEW_TYPE, 7,
                Map.of("url", url, "title", "Sample Movie", "year", "2020", "season", 1));
        // Lets the player load the playlist and start playing before any test runs.
        idle(500);
    }

    @After
    public void tearDown() {
        // Stops the server and clears the property, so later tests never see this server's URL.
        if (server != null) server.stop();
        System.clearProperty("subtitles.url");
    }


    private void startServer() throws Exception {
        File folder = Files.createTempDirectory("subs").toFile();
        // File names pair the title with a language code, giving one English file and one French
        // file for the search to find.
        Files.writeString(new File(folder, "Sample Movie.en.srt").toPath(), String.format(CUE, "Hello there"));
        Files.writeString(new File(folder, "Sample Movie.fr.srt").toPath(), String.format(CUE, "Bonjour"));
        server = new SubtitleServer(folder, 0);
        System.setProperty("subtitles.url", server.url());
    }

    private boolean textSelected() {
        // True when any selected track group is a text track, that is, a subtitle is on.
        return host.player.getCurrentTracks().getGroups().stream().anyMatch(g -> g.getType() == C.TRACK_TYPE_TEXT && g.isSelected());
    }

    private String cueAt(long positionMs) {
        // Seeks, then idles 300 ms so that the subtitle view shows the cue for the new position.
        host.player.seekTo(positionMs);
        idle(300);
        return host.playerView.getSubtitleView().getCueText();
    }

    /** The search dialog's layout: language, offset label, steps, search button, results. */
    private LinearLayout openSearch() {
        // answered means the host replied to the call.
        assertTrue(engine.send(CHANNEL, "showSubtitleSearch", null).answered);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (LinearLayout) shadowOf(dialog).getView();
    }

    private static LinearLayout results(LinearLayout layout) {
        // Child 4 is the ScrollView, and its only child holds the result rows.
        return (LinearLayout) ((ScrollView) layout.getChildAt(4)).getChildAt(0);
    }

    private static String firstRow(LinearLayout results) {
        // Gives an empty string while no rows exist yet, so waitFor can poll before results
        // arrive.
        return results.getChildCount() == 0 ? "" : ((TextView) results.getChildAt(0)).getText().toString();
    }

    @Test
    public void playsTheCreationUrlAnswersTheChannelAndReleasesOnDispose() {
        assertEquals("Sample Movie", host.title);
        assertEquals("2020", host.year);
        assertEquals(Integer.valueOf(1), host.season);
        assertNull(host.episode);
        assertEquals(Player.STATE_READY, host.player.getPlaybackState());
        assertTrue(host.player.isPlaying());

        // A tap on the player view is forwarded to Flutter as onTapped.
        host.playerView.performClick();
        assertEquals("onTapped", engine.received(CHANNEL).get(0).method);

        assertEquals("success null", engine.send(CHANNEL, "pause", null).toString());
        long paused = host.player.getCurrentPosition();
        idle(1000);
        assertFalse(host.player.isPlaying());
        assertEquals(paused, host.player.getCurrentPosition());
        engine.send(CHANNEL, "play", null);
        idle(1000);
        assertTrue(host.player.isPlaying());
        // The clock only moves by idling, so 1000 ms of play moves the position exactly 1000 ms
        // past where it was paused.
        assertEquals(paused + 1000, host.player.getCurrentPosition());
        // seek is not a handled method here, so the call gets notImplemented.
        assertTrue(engine.send(CHANNEL, "seek", null).notImplemented);

        // After dispose, the player stays idle and its position no longer moves, even while time
        // passes.
        host.dispose();
        long released = host.player.getCurrentPosition();
        idle(1000);
        assertEquals(Player.STATE_IDLE, host.player.getPlaybackState());
        assertEquals(released, host.player.getCurrentPosition());
    }

    @Test
    public void searchDownloadsAndLoadsTheSubtitleShiftedByTheOffset() throws Exception {
        // The stored language makes the dialog open on English.
        prefs().edit().putString("flutter.subtitle_last_language", "en").commit();
        startServer();
        LinearLayout layout = openSearch();
        // Opening the search pauses playback.
        assertFalse(host.player.isPlaying());
        assertEquals("English", ((TextView) layout.getChildAt(0)).getText().toString());

        ((LinearLayout) layout.getChildAt(2)).getChildAt(4).performClick();
        assertEquals("Sync offset: +1.00 s", ((TextView) layout.getChildAt(1)).getText().toString());
        // Child 3 is the search button. Results appear later, so the test waits for the first row.
        layout.getChildAt(3).performClick();
        LinearLayout results = results(layout);
        waitFor(() -> firstRow(results).startsWith("[EN] Sample Movie"));

        // Picking a row downloads and loads that subtitle. The session records the language and
        // the stream, playback resumes, and the language is saved.
        results.getChildAt(0).performClick();
        waitFor(() -> host.subtitleState.session != null);
        idle(100);
        assertEquals("en", host.subtitleState.session.language);
        assertEquals(host.streamUri, host.subtitleState.session.streamUri);
        assertTrue(host.subtitleState.active);
        assertTrue(host.player.isPlaying());
        assertTrue(textSelected());
        assertEquals("en", prefs().getString("flutter.subtitle_last_language", null));

        host.player.pause();
        // The +1 s offset moves the 1–4 s cue to 2–5 s, so there is no text at 1.5 s and the cue
        // shows at 2.5 s.
        assertEquals("", cueAt(1500));
        assertEquals("Hello there", cueAt(2500));
    }

    @Test
    public void choosingAnotherLanguageSearchesAgainButTheSameOneDoesNot() throws Exception {
        startServer();
        LinearLayout layout = openSearch();
        TextView label = (TextView) layout.getChildAt(0);
        label.performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item carries the ▶ marker before any language has been chosen.
        assertTrue(shadowOf(languages).getItems()[0].toString().startsWith("\u25B6"));
        // Item 2 is French; choosing it relabels the dialog and starts a new search.
        shadowOf(languages).clickOnItem(2);
        assertEquals("French", label.getText().toString());
        LinearLayout results = results(layout);
        waitFor(() -> firstRow(results).startsWith("[FR] Sample Movie"));

        label.performClick();
        languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The marker has moved to the French item.
        assertTrue(shadowOf(languages).getItems()[2].toString().startsWith("\u25B6"));
        shadowOf(languages).clickOnItem(2);
        // Choosing the current language again leaves the French rows in place, checked without
        // waiting.
        assertTrue(firstRow(results).startsWith("[FR] Sample Movie"));
    }

    @Test
    public void tracksDialogTurnsTextOffAndOnAndTheOffButtonCloses() throws Exception {
        // Loads the cue text straight into the host, with no server or search.
        host.loadSubtitle(host.streamUri, String.format(CUE, "Hello there"), "en");
        idle(100);
        assertTrue(textSelected());

        assertTrue(engine.send(CHANNEL, "showTracks", null).answered);
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 shows the subtitle track, with a check mark while text is on.
        assertEquals("Subtitle: \u2713 en", shadowOf(tracks).getItems()[2].toString());
        // Item 0 disables the text track type; item 1 later enables it again.
        shadowOf(tracks).clickOnItem(0);
        assertTrue(host.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertFalse(textSelected());

        tracks = host.showTracks();
        assertEquals("Subtitle: en", shadowOf(tracks).getItems()[2].toString());
        shadowOf(tracks).clickOnItem(1);
        assertFalse(host.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertTrue(textSelected());

        tracks = host.showTracks();
        // The neutral button closes the dialog and turns text off.
        tracks.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(tracks.isShowing());
        assertTrue(host.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertFalse(textSelected());
    }
}
