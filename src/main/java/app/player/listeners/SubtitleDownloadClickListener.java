package app.player.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

/*  On click: dismisses the dialog, remembers the chosen language in
 *  SharedPreferences, shows a ProgressDialog and starts a
 *  SubtitleDownloadTask thread for the chosen subtitle.
 *  Without a stream URL it only shows a Toast and, if asked to, resumes playback.
 */
public final class SubtitleDownloadClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final NativeSubtitleResult subtitle;
    public final NativePlayerActivity activity;
    public final boolean resumeIfNoUrl;

    public SubtitleDownloadClickListener(AlertDialog alertDialog, SharedPreferences sharedPreferences, NativeSubtitleResult subtitle, NativePlayerActivity nativePlayerActivity, boolean resumeIfNoUrl) {
        this.dialog = alertDialog;
        this.prefs = sharedPreferences;
        this.subtitle = subtitle;
        this.activity = nativePlayerActivity;
        this.resumeIfNoUrl = resumeIfNoUrl;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // The language is saved before the URL check, so it is remembered even when no download
        // starts.
        this.prefs.edit().putString("flutter.subtitle_last_language", this.subtitle.language).apply();
        int fileId = this.subtitle.fileId;
        NativePlayerActivity nativePlayerActivity = this.activity;
        int syncOffsetMs = nativePlayerActivity.syncOffsetMs;
        Uri uri = nativePlayerActivity.streamUri;

        if (uri == null) {
            Toast.makeText(nativePlayerActivity, "No stream URL available", Toast.LENGTH_SHORT).show();
            // Playback restarts only when resumeIfNoUrl is set. A null player at this point throws
            // rather than being ignored.
            if (this.resumeIfNoUrl) {
                Player player = this.activity.player;
                if (player != null) {
                    player.play();
                    return;
                } else {
                    runtime.Checks.throwUninitialized("player");
                    throw null;
                }
            }
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(nativePlayerActivity);
        progressDialog.setMessage("Downloading subtitle...");
        // Back press and outside touches cannot close it. The task receives the dialog along with
        // the other values.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The download runs off the UI thread with the file id, sync offset, stream URI and language
        // captured above.
        new Thread(new SubtitleDownloadTask(fileId, nativePlayerActivity, progressDialog, syncOffsetMs, uri, this.subtitle.language, this.resumeIfNoUrl, 1)).start();
    }
}
