/*
 * Downloads one subtitle file by id from the subtitle service on a worker thread and reads the
 * whole body as UTF-8 text. The outcome travels in two ValueHolders, text and error, which go with
 * the dialog, offset, URI, language and resume flag to a SubtitleLoadTask. That task is always
 * posted, on success or failure, to the target's handler, and the variant field says how to cast
 * the target.
 */
package app.player.listeners;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import com.x87player.x87_mobile.NativePlayerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import runtime.ValueHolder;

/**
 * Fetches one subtitle file off the UI thread and hands the text, or the message to show, to a
 * SubtitleLoadTask posted on the target's handler. Variant 0 targets a PlayerHost, any other value
 * a NativePlayerActivity.
 */
public final class SubtitleDownloadTask implements Runnable {
    /**
     * The fields are only stored and passed on unchanged; variant must match the real class of
     * target, or the cast in run throws ClassCastException.
     */
    public final int fileId;
    public final Object target;
    public final ProgressDialog dialog;
    public final int offsetMs;
    public final Uri uri;
    public final String language;
    public final boolean resume;
    public final int variant;

    public SubtitleDownloadTask(int fileId, Object target, ProgressDialog dialog, int offsetMs, Uri uri, String language, boolean resume, int variant) {
        this.fileId = fileId;
        this.target = target;
        this.dialog = dialog;
        this.offsetMs = offsetMs;
        this.uri = uri;
        this.language = language;
        this.resume = resume;
        this.variant = variant;
    }

    /** The subtitle service; the system property subtitles.url points it elsewhere. */
    public static String serviceUrl() {
        return System.getProperty("subtitles.url", "https://media-host.example");
    }

    @Override
    public final void run() {
        ValueHolder<String> text = new ValueHolder<>();
        ValueHolder<String> error = new ValueHolder<>();
        // This default message survives a 200 response, so a successful download carries both the
        // text and this message; only a non-200 status or an exception replaces it.
        error.value = "The subtitle file is empty";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl() + "/subtitles/download?file_id=" + this.fileId).openConnection();
            // Allows 15 s to connect and 30 s for each read, so a stalled server ends in the catch
            // block instead of holding the thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() == 200) {
                try (InputStream in = conn.getInputStream()) {
                    text.value = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                // A second getResponseCode call returns the status already received, giving e.g.
                // "Subtitle download failed (HTTP 404)".
                error.value = "Subtitle download failed (HTTP " + conn.getResponseCode() + ")";
            }
            conn.disconnect();
        } catch (Exception e) {
            error.value = "Subtitle download failed: " + e.getMessage();
        }
        // Chosen after the download so the handoff happens whatever the outcome; for a
        // NativePlayerActivity this handler runs on the main looper, so the load task works on the
        // UI thread.
        Handler handler = this.variant == 0 ? ((PlayerHost) this.target).handler : ((NativePlayerActivity) this.target).handler;
        handler.post(new SubtitleLoadTask(this.dialog, text, this.offsetMs, this.target, this.uri, this.language, this.resume, error, this.variant));
    }
}
