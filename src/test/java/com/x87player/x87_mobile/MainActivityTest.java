/*
 * Robolectric tests of MainActivity's channels: the player channel (launching, TV check, closing
 * the app, foreground changes) and the updater channel (APK install and unknown-source settings).
 * setUp clears ActivityTracker's static state, then starts the activity and keeps its controller
 * so that tests can pause, stop and restart it. Replies are read from FlutterEngine.Reply, and
 * messages sent to Flutter are read back with received. Time-based behaviour is checked by idling
 * the main looper for minutes.
 */
package com.x87player.x87_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.player.listeners.ActivityTracker;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        // The tracker's fields are static, so values left by earlier tests are cleared before each
        // run.
        ActivityTracker.activities.clear();
        ActivityTracker.startedCount = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        engine = main.getFlutterEngine();
    }

    private FlutterEngine.Reply update(String method, Object args) {
        return engine.send(MainActivity.UPDATER_CHANNEL, method, args);
    }

    @Test
    public void launchPlayerRepliesWhenThePlayerCloses() throws Exception {
        File media = TestMedia.playlist(main.getCacheDir(), 30, true);
        FlutterEngine.Reply reply = engine.send(MainActivity.PLAYER_CHANNEL, "launchPlayer", Map.of(
                "url", media.toURI().toString(), "title", "Movie", "year", "2020", "tmdbId", "42",
                "season", 1, "episode", 2, "startPositionMs", 5000));
        // launchPlayer does not reply at once; the reply waits for the player's result.
        assertFalse(reply.answered);
        Intent launch = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NativePlayerActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Movie", launch.getStringExtra("title"));
        // No contentType was passed, and the intent carries "live".
        assertEquals("live", launch.getStringExtra("contentType"));
        assertEquals(2, launch.getIntExtra("episode", 0));

        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, launch).setup().get();
        // Three seconds of play from the 5000 ms start give the 8000 ms position checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.onBackPressed();
        shadowOf(main).receiveResult(launch, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());

        Map<?, ?> result = (Map<?, ?>) reply.result;
        assertEquals("dismissed", result.get("status"));
        assertEquals(8000L, result.get("position"));
        assertEquals(30000L, result.get("duration"));
        // The pending result is cleared once it has been answered.
        assertEquals(null, main.pendingResult);
    }

    @Test
    public void launchPlayerWithoutUrlIsRefused() {
        // Without a url, the call is refused and no activity is started.
        FlutterEngine.Reply reply = engine.send(MainActivity.PLAYER_CHANNEL, "launchPlayer", Map.of("title", "x"));
        assertEquals("INVALID_ARGS", reply.errorCode);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playerChannelAnswersTvCloseAndUnknown() {
        assertEquals(Boolean.FALSE, engine.send(MainActivity.PLAYER_CHANNEL, "isTvDevice", null).result);
        // The leanback feature is what makes isTvDevice answer true.
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.leanback", true);
        assertEquals(Boolean.TRUE, engine.send(MainActivity.PLAYER_CHANNEL, "isTvDevice", null).result);
        assertTrue(engine.send(MainActivity.PLAYER_CHANNEL, "somethingElse", null).notImplemented);
        // closeApp answers true and finishes the activity.
        assertEquals(Boolean.TRUE, engine.send(MainActivity.PLAYER_CHANNEL, "closeApp", null).result);
        assertTrue(main.isFinishing());
    }

    @Test
    public void installApkStartsTheInstallerWithAContentUri() throws Exception {
        File apk = new File(main.getCacheDir(), "update.apk");
        apk.createNewFile();
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Registers an installer that takes INSTALL_PACKAGE with content URIs, so the install
        // intent resolves.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter("android.intent.action.INSTALL_PACKAGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(installer, filter);

        FlutterEngine.Reply installed = update("installApk", Map.of("path", apk.getPath()));
        assertEquals(installed.toString(), Boolean.TRUE, installed.result);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The APK in the cache folder is shared through the file provider, under its cache path.
        assertEquals("content://com.x87player.x87_mobile.fileprovider/cache/update.apk", install.getData().toString());
        assertEquals(Boolean.TRUE, update("canInstallUnknownApps", null).result);
        assertEquals(Boolean.TRUE, update("isSideloadUpdaterEnabled", null).result);
        assertEquals(Boolean.TRUE, update("openUnknownSourcesSettings", null).result);
        // openUnknownSourcesSettings opens the system screen for allowing installs from unknown
        // sources.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void installApkErrorCodes() throws Exception {
        // Errors in order of checking: no path, a missing file, installs not allowed, then no
        // installer that accepts the intent.
        assertEquals("INVALID_ARGS", update("installApk", Map.of()).errorCode);
        assertEquals("FILE_NOT_FOUND", update("installApk", Map.of("path", "/nowhere/x.apk")).errorCode);
        File apk = new File(main.getCacheDir(), "update.apk");
        apk.createNewFile();
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("UNKNOWN_SOURCES_DISABLED", update("installApk", Map.of("path", apk.getPath())).errorCode);
        assertEquals(Boolean.FALSE, update("canInstallUnknownApps", null).result);
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("NO_INSTALLER", update("installApk", Map.of("path", apk.getPath())).errorCode);
        // Outside the provider's paths: getUriForFile throws.
        File outside = File.createTempFile("update", ".apk");
        // The temp file lies outside the provider's configured roots, which yields INSTALL_FAILED
        // with that message.
        FlutterEngine.Reply failed = update("installApk", Map.of("path", outside.getPath()));
        assertEquals("INSTALL_FAILED", failed.errorCode);
        assertTrue(failed.errorMessage.contains("configured root"));
    }

    @Test
    public void backgroundIsToldAndHeldActivitiesFinishAfterFiveMinutes() {
        // The tracker holds MainActivity from its creation.
        assertTrue(ActivityTracker.activities.contains(main));
        controller.pause().stop();
        List<MethodCall> told = engine.received(MainActivity.PLAYER_CHANNEL);
        MethodCall last = told.get(told.size() - 1);
        assertEquals("onAppForegroundChanged", last.method);
        // Going to the background is reported to Flutter as onAppForegroundChanged with false.
        assertEquals(Boolean.FALSE, last.arguments);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(main.isFinishing());
        // Four minutes plus one more reaches the five-minute mark, and the held activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void comingBackCancelsTheBackgroundFinish() {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Returning at four minutes reports true and cancels the pending finish.
        controller.start();
        List<MethodCall> told = engine.received(MainActivity.PLAYER_CHANNEL);
        assertEquals(Boolean.TRUE, told.get(told.size() - 1).arguments);
        // Six minutes in total have passed, yet the activity is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(main.isFinishing());
        // After returning, the engine can still create a player view, even with empty arguments.
        assertNotNull(engine.createView(MainActivity.PLAYER_VIEW_TYPE, 1, Map.of()));
    }
}
