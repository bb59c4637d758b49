/*
 * Handles a tap on one subtitle search result in the embedded player. It closes the picker and
 * saves the result's language as the last one used. When the host has a stream, it shows a
 * blocking progress dialog and starts a background download of the chosen file for that stream.
 * The sync offset and the resume flag travel with the download. With no stream, the only outcomes
 * are a toast and an optional resume.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import runtime.CounterHolder;

public final class EmbeddedSubtitleDownloadClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final SubtitleResult option;
    public final PlayerHost controller;
    /**
     * When true, playback is restarted on the no-stream path, and the flag is passed on to the
     * download task otherwise.
     */
    public final boolean resumePlayback;
    /**
     * A mutable holder whose count, in milliseconds, is copied once per click, so later changes do
     * not reach a download already started.
     */
    public final CounterHolder syncOffset;

    public EmbeddedSubtitleDownloadClickListener(AlertDialog dialog, SharedPreferences prefs, SubtitleResult option, PlayerHost controller, boolean resumePlayback, CounterHolder syncOffset) {
        this.dialog = dialog;
        this.prefs = prefs;
        this.option = option;
        this.controller = controller;
        this.resumePlayback = resumePlayback;
        this.syncOffset = syncOffset;
    }

    @Override
    public final void onClick(View v) {
        // The picker closes before any toast or progress dialog appears.
        this.dialog.dismiss();
        SharedPreferences.Editor editor = this.prefs.edit();
        SubtitleResult option = this.option;
        String language = option.language;
        // The "flutter." prefix is the key form used by Flutter's shared_preferences plugin, so
        // the Flutter side can read this value. apply() writes in the background.
        editor.putString("flutter.subtitle_last_language", language).apply();
        // fileId picks which search hit the task downloads.
        int fileId = option.fileId;
        // The sync offset is read at click time, and this snapshot is what the task gets.
        int syncOffsetMs = this.syncOffset.count;
        PlayerHost host = this.controller;
        Context context = host.context;
        Uri uri = host.streamUri;
        boolean resume = this.resumePlayback;
        if (uri == null) {
            Toast.makeText(context, "No stream URL available", Toast.LENGTH_SHORT).show();
            // Without a stream there is nothing to download, so playback is restored here if the
            // flag asks for it.
            if (resume) {
                host.player.play();
            }
            return;
        }
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Downloading subtitle...");
        // The dialog is non-cancelable so it stays up while the background thread runs. The dialog
        // is handed to that thread.
        progress.setCancelable(false);
        progress.show();
        // The download runs on its own thread, because network calls on the main thread throw
        // NetworkOnMainThreadException.
        new Thread(new SubtitleDownloadTask(fileId, host, progress, syncOffsetMs, uri, language, resume, 0)).start();
    }
}
