/*
 * Drives the real launch path by hand. The intent that MainActivity starts for a result is used to
 * build NativePlayerActivity. The player's result is then handed back to MainActivity, and only
 * then is the launchPlayer reply answered. Graphics run in native mode at a landscape size so that
 * the screen can be drawn to a real bitmap.
 */
package com.x87player.x87_mobile;

import static com.x87player.x87_mobile.NativePlayerActivityTest.idle;
import static com.x87player.x87_mobile.SubtitleSearchTest.find;
import static com.x87player.x87_mobile.SubtitleSearchTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import subtitleservice.SubtitleServer;

/**
 * The start (not a test; run with -Dtest=AppStart): MainActivity comes up, the Flutter side's
 * launchPlayer for -Dstart.url goes over the player channel, the player runs a few seconds (with a
 * subtitle searched and loaded unless -Dstart.subtitles=false), back is pressed, and the channel's
 * reply is printed; the player screen is written to target/player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Without start.url, the sample playlist under samples/ is played.
        String url = System.getProperty("start.url", new File("samples/movie.m3u8").toURI().toString());
        SubtitleServer server = null;
        // Any value other than "false", including no value at all, starts the local subtitle
        // server.
        if (!"false".equals(System.getProperty("start.subtitles"))) {
            server = new SubtitleServer(new File("samples/subtitles"), 0);
            // Points the app's subtitle search at the local server.
            System.setProperty("subtitles.url", server.url());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = main.getFlutterEngine();
        FlutterEngine.Reply reply = engine.send(MainActivity.PLAYER_CHANNEL, "launchPlayer", Map.of("url", url, "title", "Sample Movie", "contentType", "movie"));
        // The reply is printed here while it is still unanswered; it completes only after the
        // player closes.
        System.out.println("launchPlayer " + url + " sent; reply so far: " + reply);
        // Takes the intent MainActivity started for a result, so the player can be built from it.
        Intent launch = shadowOf(main).getNextStartedActivityForResult().intent;
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, launch).setup().get();
        // Two seconds of simulated time let the player reach playback before its state is printed.
        idle(2000);
        System.out.println("Playing: state " + player.player.getPlaybackState() + ", position " + player.player.getCurrentPosition() + " ms, duration " + player.player.getDuration() + " ms");
        if (server != null) {
            View dialog = player.showSubtitleSearch().getWindow().getDecorView();
            find(dialog, "Search").performClick();
            // The search is done once the "Searching..." label is gone.
            waitFor(() -> find(dialog, "Searching...") == null);
            View row = find(dialog, "[EN] Sample Movie  \u2022  local");
            // Without a matching row, no subtitle is loaded and the printed id is null.
            if (row != null) {
                row.performClick();
                waitFor(() -> player.selectedSubtitleId != null);
            }
            System.out.println("Subtitle: " + player.selectedSubtitleId);
            // The server is no longer needed once the subtitle has been loaded.
            server.stop();
        }
        idle(1000);
        // The tap shows the player controls, so they are visible on the captured screen.
        player.playerView.performClick();
        idle(100);
        System.out.println("Subtitle line on screen: " + player.playerView.getSubtitleView().getCueText());

        View screen = player.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws when the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Player screen written to target/player.png");

        player.onBackPressed();
        // Handing the player's result code and intent to MainActivity is what answers the
        // launchPlayer reply.
        shadowOf(main).receiveResult(launch, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        System.out.println("Player channel reply: " + reply);
    }
}
