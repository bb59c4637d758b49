/*
 * Robolectric tests of NativePlayerActivity, each launched from an intent with a url, a title and
 * an optional start position. Time moves only through idle, so positions and timeouts can be
 * checked to the exact millisecond. Tests read the activity's fields, views and result intent:
 * status, position, duration and lastError. prefs writes the same "flutter." keys the Flutter side
 * stores, to switch modes before launch. TestMedia playlists vary length, whether they are live,
 * and their audio codecs, to reach each branch.
 */
package com.x87player.x87_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerActivityTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Only a positive start position is put into the intent; 0 leaves the extra out.
     */
    static NativePlayerActivity launch(String url, long startPositionMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("url", url).putExtra("title", "Movie");
        if (startPositionMs > 0) {
            intent.putExtra("startPositionMs", startPositionMs);
        }
        return Robolectric.buildActivity(NativePlayerActivity.class, intent).setup().get();
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward and runs whatever comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static SharedPreferences prefs() {
        // The preferences file where the Flutter side keeps its settings under "flutter." keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0);
    }

    static String status(Activity activity) {
        return shadowOf(activity).getResultIntent().getStringExtra("status");
    }

    private int icon(NativePlayerActivity activity) {
        // The resource id the button's drawable was created from, which shows whether play or
        // pause is displayed.
        return shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsFromTheStartPositionWithControlsAndCompletes() throws Exception {
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 30, true).toURI().toString(), 5000);
        idle(1000);
        // Starting at 5000 ms and idling 1000 ms gives 6000 ms, which is 60 in units of 100 ms.
        assertEquals(60, activity.player.getCurrentPosition() / 100);
        assertEquals(android.R.drawable.ic_media_pause, icon(activity));
        // 6 s of a 30 s stream is a fifth, and progress / 10 reads 20.
        assertEquals(20, activity.seekBar.getProgress() / 10);
        assertEquals("00:06", activity.currentTimeText.getText().toString());
        assertEquals("00:30", activity.durationText.getText().toString());
        assertEquals(View.GONE, activity.liveIndicator.getVisibility());
        // 3723000 ms is 1 h 2 min 3 s.
        assertEquals("1:02:03", NativePlayerActivity.formatTime(3723000));

        idle(4000);
        // After four more seconds without input, the controls overlay hides itself.
        assertEquals(View.GONE, activity.controlsOverlay.getVisibility());
        activity.playerView.performClick();
        assertEquals(View.VISIBLE, activity.controlsOverlay.getVisibility());
        activity.playPauseButton.performClick();
        idle(2000);
        assertEquals(android.R.drawable.ic_media_play, icon(activity));
        // Paused at 10 s (6 s plus 4 s), the position stays there through 2 s of idling.
        assertEquals(100, activity.player.getCurrentPosition() / 100);

        activity.playPauseButton.performClick();
        // Resuming from 10 s and idling 21 s passes the 30 s end, so the player reports completed
        // with RESULT_OK.
        idle(21000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("completed", status(activity));
    }

    @Test
    public void seekBarSeeksAndTheGuardClearsOnReady() throws Exception {
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 60, true).toURI().toString(), 0);
        idle(500);
        activity.seekBar.setProgress(500);
        new app.player.listeners.SeekBarListener(activity).onStartTrackingTouch(activity.seekBar);
        assertTrue(activity.userSeeking);
        new app.player.listeners.SeekBarListener(activity).onStopTrackingTouch(activity.seekBar);
        // Releasing the bar starts a seek and sets seekPending until the player is ready again.
        assertTrue(activity.seekPending);
        idle(100);
        assertFalse(activity.seekPending);
        assertFalse(activity.userSeeking);
        // Progress 500 lands at 30 s of the 60 s stream, and the 100 ms idle plays on to 30.1 s.
        assertEquals(301, activity.player.getCurrentPosition() / 100);
    }

    @Test
    public void liveStreamShowsTheLiveIndicatorAndBackDismisses() throws Exception {
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 30, false).toURI().toString(), 0);
        idle(1000);
        // A live stream hides the seek bar and shows the live indicator instead.
        assertEquals(View.GONE, activity.seekBar.getVisibility());
        assertEquals(View.VISIBLE, activity.liveIndicator.getVisibility());
        activity.onBackPressed();
        assertEquals("dismissed", status(activity));
        // A live stream reports a duration of 0.
        assertEquals(0L, shadowOf(activity).getResultIntent().getLongExtra("duration", -1));
    }

    @Test
    public void resumePositionIsClampedToTheDuration() throws Exception {
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 30, true).toURI().toString(), 90000);
        idle(500);
        // A start of 90 s is past the 30 s end; it is clamped there, and playback completes at
        // 30000 ms.
        assertEquals("completed", status(activity));
        assertEquals(30000L, shadowOf(activity).getResultIntent().getLongExtra("position", 0));
    }

    @Test
    public void errorsRetryThreeTimesThenFinishWithError() {
        NativePlayerActivity activity = launch(new File(dir, "missing.m3u8").toURI().toString(), 0);
        idle(100);
        // The missing file fails within 100 ms, so the first retry is already counted.
        assertEquals(1, activity.retryCount);
        assertTrue(activity.lastError.startsWith("ERROR_CODE_IO_FILE_NOT_FOUND"));
        // Retry waits of 1 s and 2 s reach the third attempt while the activity is still running.
        idle(1000 + 2000);
        assertEquals(3, activity.retryCount);
        assertFalse(activity.isFinishing());
        // Four more seconds give up: the activity finishes with an error status, the message and a
        // toast.
        idle(4000);
        assertTrue(activity.isFinishing());
        assertEquals("error", status(activity));
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("lastError").endsWith("after 3 reconnect attempts)"));
        assertEquals("Stream unavailable after 3 attempts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readyBetweenErrorsResetsTheCountAndTheResumeSeeksOnce() throws Exception {
        File media = new File(dir, "late.m3u8");
        NativePlayerActivity activity = launch(media.toURI().toString(), 0);
        idle(100);
        assertEquals(1, activity.retryCount);
        // The playlist only appears after the first failure, so the next retry succeeds and resets
        // the count.
        Files.copy(TestMedia.playlist(dir, 60, true).toPath(), media.toPath());
        idle(1000);
        assertEquals(0, activity.retryCount);
        assertTrue(activity.player.isPlaying());
        idle(5000);
        // A reconnect resumes where playback was, once: a later READY does not pull it back.
        activity.retryRunnable.run();
        idle(100);
        // The reconnect resumes near 5 s, rounded down to whole seconds.
        assertEquals(5000, activity.player.getCurrentPosition() / 1000 * 1000);
        activity.player.seekTo(40000);
        idle(100);
        // A later seek to 40 s holds, showing that the resume seek runs only once.
        assertTrue(activity.player.getCurrentPosition() >= 40000);
    }

    @Test
    public void unsupportedAudioIsHandedToVlcButNoAudioGroupIsNot() throws Exception {
        NativePlayerActivity plain = launch(TestMedia.playlist(dir, 30, true).toURI().toString(), 0);
        // These two streams play here: one has no audio groups, the other also offers a playable
        // AAC track.
        NativePlayerActivity playable = launch(TestMedia.playlist(dir, 30, true, "en:mp4a.40.2", "es:ac-3").toURI().toString(), 0);
        String url = TestMedia.playlist(dir, 30, true, "en:ac-3").toURI().toString();
        // A stream whose only audio is AC-3 is handed off to another player.
        NativePlayerActivity activity = launch(url, 0);
        idle(100);
        assertFalse(plain.isFinishing());
        assertFalse(playable.isFinishing());
        Intent vlc = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", vlc.getPackage());
        // The handoff goes to VLC's package with the same url, and this activity ends as
        // dismissed.
        assertEquals(url, vlc.getDataString());
        assertEquals("dismissed", status(activity));
        assertFalse(activity.player.getPlayWhenReady() && activity.player.isPlaying());
    }

    @Test
    public void withoutVlcAnyVideoPlayerGetsTheStream() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName other = new ComponentName("org.other.player", "PlayerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 30, true, "en:ec-3").toURI().toString(), 0);
        idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent names no package, so any matching video player may handle it.
        assertNull(started.getPackage());
        assertEquals("dismissed", status(activity));
    }

    @Test
    public void debugOverlayShowsSpeedAndState() throws Exception {
        prefs().edit().putBoolean("flutter.stream_debug_overlay", true).commit();
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 30, true).toURI().toString(), 0);
        idle(1000);
        // The overlay needs a bandwidth estimate before it can print a speed.
        assertTrue(activity.bandwidthEstimate > 0);
        String text = activity.debugText.getText().toString();
        // One second into a 30 s stream that is fully loaded, 29 s remain buffered ahead.
        assertTrue(text, text.contains("Mbps") && text.contains("State  : PLAYING") && text.contains("Buffered: 29.0s ahead"));
    }

    @Test
    public void poorInternetModeWaitsForSevenSecondsBufferedOrEightSecondsWaited() throws Exception {
        prefs().edit().putBoolean("flutter.poor_internet_mode", true).commit();
        NativePlayerActivity enough = launch(TestMedia.playlist(dir, 30, true).toURI().toString(), 0);
        NativePlayerActivity thin = launch(TestMedia.playlist(dir, 3, false).toURI().toString(), 0);
        // The 30 s stream quickly has 7 s buffered and plays. The 3 s live stream can never reach
        // 7 s and keeps prebuffering.
        idle(600);
        assertFalse(enough.prebuffering);
        assertTrue(enough.player.isPlaying());
        assertTrue(thin.prebuffering);
        idle(7000);
        // At 7.6 s the thin stream is still waiting.
        assertFalse(thin.player.isPlaying());
        idle(1000);
        // At 8.6 s the eight-second wait has run out, and playback starts anyway.
        assertFalse(thin.prebuffering);
        assertTrue(thin.player.isPlaying());
    }

    @Test
    public void bufferSettingsAreClampedAndSetTheLoadControl() throws Exception {
        prefs().edit().putLong("flutter.buffer_min_seconds", 1).putLong("flutter.buffer_max_seconds", 20)
                .putLong("flutter.buffer_for_playback_seconds", 99).commit();
        NativePlayerActivity activity = launch(TestMedia.playlist(dir, 60, true).toURI().toString(), 0);
        // The 1 s minimum comes out as 2000 ms in option 0, and option 2 reads 60000.
        assertEquals(2000, activity.playerOptions[0]);
        assertEquals(60000, activity.playerOptions[2]);
        idle(100);
        // A buffered position of 20.1 s after 100 ms matches the 20 s maximum setting.
        assertEquals(201, activity.player.getBufferedPosition() / 100);
    }

    @Test
    public void tvDevicesGetNoPassthroughAndLogTheirDecoders() throws Exception {
        Intent hdmi = new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
                .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_AC3});
        RuntimeEnvironment.getApplication().sendStickyBroadcast(hdmi);
        String url = TestMedia.playlist(dir, 30, true, "en:ac-3").toURI().toString();
        NativePlayerActivity phone = launch(url, 0);
        idle(100);
        // On a phone the AC-3 stream keeps playing in this activity.
        assertFalse(phone.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.leanback", true);
        NativePlayerActivity tv = launch(url, 0);
        idle(100);
        // With the leanback feature, the same stream is handed off, and the video decoders are
        // logged under ExoPlayerFactory.
        assertEquals("dismissed", status(tv));
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerFactory").stream().anyMatch(log -> log.msg.startsWith("TV video decoders")));
    }
}
