/*
 * Runs the subtitle search dialog of NativePlayerActivity end to end against a local
 * SubtitleServer that serves one English SRT from a temporary folder. Tests find widgets by their
 * exact text and click them. They then poll with waitFor, idling the main looper, until the
 * asynchronous search or download shows its effect. setUp must run before the activity is launched
 * so that the server URL and the remembered language are already set. tearDown stops the server
 * and clears the property.
 */
package com.x87player.x87_mobile;

import static com.x87player.x87_mobile.NativePlayerActivityTest.idle;
import static com.x87player.x87_mobile.NativePlayerActivityTest.launch;
import static com.x87player.x87_mobile.NativePlayerActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import subtitleservice.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {
    /**
     * Cache directory: playlists are written here, and the first test plants a stale subtitle file
     * here to check that launching removes it.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private File folder;
    private SubtitleServer server;

    @Before
    public void setUp() throws Exception {
        // A new folder for each test, so blanking or deleting the SRT cannot leak into the next
        // test.
        folder = Files.createTempDirectory("srt").toFile();
        // The cue runs from 1 s to 4 s; tests seek to either side of these bounds to see whether
        // the cue and the sync offset apply.
        Files.writeString(new File(folder, "Sample Movie.en.srt").toPath(), "1\n00:00:01,000 --> 00:00:04,000\nHello there\n");
        server = new SubtitleServer(folder, 0);
        System.setProperty("subtitles.url", server.url());
        // The only file is tagged en, so this remembered language is what lets the search find it;
        // one test switches to de to get no results.
        prefs().edit().putString("flutter.subtitle_last_language", "en").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("subtitles.url");
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the string; returns null
     * if there is none.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, idling the main looper each round so that posted
        // UI work runs; the final assertTrue fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The label of the one result row, matched exactly, including the spaces and the bullet.
     */
    private static final String ROW = "[EN] Sample Movie  \u2022  local";

    private NativePlayerActivity playing() throws Exception {
        // A 60 s ended playlist, so six 10 s segments.
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 60, true).toURI().toString(), 0);
        idle(500);
        return activity;
    }

    /** Opens the search, searches, and returns the results' first row. */
    private TextView search(NativePlayerActivity activity) throws Exception {
        View root = activity.showSubtitleSearch().getWindow().getDecorView();
        find(root, "Search").performClick();
        // Returns null instead of failing if the search ends without the row.
        waitFor(() -> find(root, "Searching...") == null);
        return find(root, ROW);
    }

    @Test
    public void searchedSubtitleLoadsShiftedAndSelected() throws Exception {
        File old = new File(dir, "subtitle_en_1.srt");
        old.createNewFile();
        NativePlayerActivity activity = playing();
        assertFalse(old.exists());
        AlertDialog dialog = activity.showSubtitleSearch();
        View root = dialog.getWindow().getDecorView();
        // Opening the search pauses playback; a successful load resumes it.
        assertFalse(activity.player.isPlaying());
        // The offset is chosen before the download, so the loaded cues must arrive shifted by
        // +1000 ms.
        find(root, "+1.00s").performClick();
        assertEquals(1000, activity.syncOffsetMs);
        find(root, "Search").performClick();
        waitFor(() -> find(root, ROW) != null);
        find(root, ROW).performClick();
        waitFor(() -> activity.selectedSubtitleId != null);
        idle(200);

        assertTrue(activity.selectedSubtitleId.startsWith("file:"));
        assertEquals("en", activity.selectedSubtitleLanguage);
        assertEquals("Subtitles loaded (English)", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.player.isPlaying());
        // With +1 s the cue moves to 2-5 s, so it is empty at 1.5 s and shown at 2.5 s.
        activity.player.seekTo(1500);
        idle(100);
        assertEquals("", activity.playerView.getSubtitleView().getCueText());
        activity.player.seekTo(2500);
        idle(300);
        assertEquals("Hello there", activity.playerView.getSubtitleView().getCueText());
    }

    @Test
    public void noResultsAndResetOffset() throws Exception {
        prefs().edit().putString("flutter.subtitle_last_language", "de").commit();
        NativePlayerActivity activity = playing();
        View root = activity.showSubtitleSearch().getWindow().getDecorView();
        find(root, "-5.00s").performClick();
        assertEquals(-5000, activity.syncOffsetMs);
        find(root, "Reset").performClick();
        assertEquals(0, activity.syncOffsetMs);
        assertTrue(find(root, "Sync offset: +0.00 s").isShown());
        find(root, "Search").performClick();
        waitFor(() -> find(root, "No subtitles found") != null);
    }

    @Test
    public void downloadFailuresShowTheirMessage() throws Exception {
        NativePlayerActivity activity = playing();
        TextView row = search(activity);
        // The row was listed before the file was blanked, so the download itself gets
        // whitespace-only content.
        Files.writeString(new File(folder, "Sample Movie.en.srt").toPath(), "  \n");
        row.performClick();
        waitFor(() -> "The subtitle file is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.selectedSubtitleId);

        // Gets a fresh row, then deletes the file so the download meets HTTP 404; playback keeps
        // running after the failure.
        row = search(activity);
        new File(folder, "Sample Movie.en.srt").delete();
        row.performClick();
        waitFor(() -> "Subtitle download failed (HTTP 404)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void withoutAStreamUrlNothingIsDownloaded() throws Exception {
        NativePlayerActivity activity = launch(null, 0);
        search(activity).performClick();
        // Asserted straight after the click without waitFor, so the missing stream URL is reported
        // at once.
        assertEquals("No stream URL available", ShadowToast.getTextOfLatestToast());
        assertNull(activity.selectedSubtitleId);
    }

    @Test
    public void subtitlesOffThenOnFromTheMenu() throws Exception {
        NativePlayerActivity activity = playing();
        search(activity).performClick();
        waitFor(() -> activity.selectedSubtitleId != null);
        idle(200);
        activity.showSubtitleMenu();
        // Item 0 turns subtitles off: the selection is cleared and text tracks are disabled in the
        // player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        assertNull(activity.selectedSubtitleId);
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        activity.showSubtitleMenu();
        // Item 1 turns them back on; with no offset here, the 1-4 s cue shows at 1.5 s.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);
        assertFalse(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        activity.player.seekTo(1500);
        idle(300);
        assertEquals("Hello there", activity.playerView.getSubtitleView().getCueText());
        activity.showSubtitleMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button closes the menu and disables text again.
        menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(menu.isShowing());
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void offAfterADownloadStaysOffOnALandscapePhone() throws Exception {
        NativePlayerActivity activity = playing();
        View root = activity.showSubtitleSearch().getWindow().getDecorView();
        find(root, "Search").performClick();
        waitFor(() -> find(root, ROW) != null);
        TextView row = find(root, ROW);
        // Scrolls the row into view before checking that it is visible on this 360 dp tall
        // landscape screen.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        idle(50);
        assertTrue(find(root, "Search").getHeight() > 40);
        assertTrue(row.getGlobalVisibleRect(new Rect()));
        row.performClick();
        waitFor(() -> activity.selectedSubtitleId != null);
        idle(200);
        activity.showSubtitleMenu();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // 2.5 s is inside the cue, so empty cue text shows that subtitles stayed off.
        activity.player.seekTo(2500);
        idle(300);
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        assertEquals("", activity.playerView.getSubtitleView().getCueText());
    }
}
