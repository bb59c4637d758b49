/*
 * Runs once a subtitle download has finished. It closes the progress dialog, then either shows the
 * error text or hands the downloaded SRT to the player, shifted by timeOffset milliseconds when
 * that is nonzero. For a PlayerHost the text goes straight to loadSubtitle. For a
 * NativePlayerActivity it is written to a cache file and the current media item is rebuilt around
 * it, keeping the position and play state. The ValueHolder fields are read only inside run, so
 * they must be filled before this task runs, and autoPlay resumes playback on both the success and
 * the failure paths.
 */
package app.player.listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;

import com.x87player.x87_mobile.NativePlayerActivity;

import util.ListFactory;

import java.io.File;
import java.util.Locale;

/**
 * Finishes a subtitle fetch on its target. Variant 0 targets a PlayerHost and any other value a
 * NativePlayerActivity. textResult.value holds the fetched text and errorResult.value the message shown
 * when that text is null or blank.
 */
public final class SubtitleLoadTask implements Runnable {
    public final int variant;
    /**
     * When true, play() is called at the end of every branch, whether the subtitle loaded or not.
     */
    public final boolean autoPlay;
    public final ProgressDialog dialog;
    public final runtime.ValueHolder errorResult;
    public final String language;
    public final Object target;
    /**
     * Milliseconds added to every SRT timestamp. Zero skips the rewrite, and a negative value
     * moves cues earlier, clamped at 00:00:00,000.
     */
    public final int timeOffset;
    /**
     * Expected to hold a String, because both branches cast its value to String before using it.
     */
    public final runtime.ValueHolder textResult;
    /**
     * URI of the media itself, not of the subtitle: the PlayerHost path passes it to loadSubtitle,
     * and the activity path builds the replacement MediaItem from it.
     */
    public final Uri uri;

    public SubtitleLoadTask(ProgressDialog dialog, runtime.ValueHolder textResult, int timeOffset, Object target, Uri uri, String language, boolean autoPlay, runtime.ValueHolder errorResult, int variant) {
        this.variant = variant;
        this.dialog = dialog;
        this.textResult = textResult;
        this.timeOffset = timeOffset;
        this.target = target;
        this.uri = uri;
        this.language = language;
        this.autoPlay = autoPlay;
        this.errorResult = errorResult;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once, and each branch reads only these copies.
        int variant = this.variant;
        runtime.ValueHolder errorResult = this.errorResult;
        boolean autoPlay = this.autoPlay;
        String language = this.language;
        Uri uri = this.uri;
        Object target = this.target;
        int timeOffset = this.timeOffset;
        runtime.ValueHolder textResult = this.textResult;
        Dialog dialog = this.dialog;
        switch (variant) {
            case 0:
                PlayerHost host = (PlayerHost) target;
                Player player = host.player;
                // Dismissing first closes the dialog on both the success and the error path of
                // this branch.
                dialog.dismiss();
                boolean hasText = true;
                CharSequence text = (CharSequence) textResult.value;
                // Null and whitespace-only text both count as a failed download; for example, a
                // body of "  \n" leads to the error toast.
                if (text == null || text.toString().isBlank()) {
                    hasText = false;
                }
                if (hasText) {
                    String srt;
                    // Example: an offset of 1500 turns 00:00:01,000 into 00:00:02,500, while an
                    // offset of -2000 gives 00:00:00,000 because the formatter clamps at zero.
                    if (timeOffset != 0) {
                        Object value = textResult.value;
                        runtime.Checks.checkNotNull(value);
                        srt = TimeShiftFormatter.shift((String) value, new TimeShiftFormatter(timeOffset, 0));
                    } else {
                        Object value = textResult.value;
                        runtime.Checks.checkNotNull(value);
                        srt = (String) value;
                    }
                    host.loadSubtitle(uri, srt, language);
                    if (autoPlay) {
                        player.play();
                    }
                } else {
                    // Error toasts are long, so they stay up longer than the success toast.
                    Toast.makeText(host.context, (CharSequence) errorResult.value, Toast.LENGTH_LONG).show();
                    if (autoPlay) {
                        player.play();
                    }
                }
                return;
            default:
                // Unlike variant 0, this path builds the media item itself. The activity's player
                // field may be null, so every access goes through the uninitialized check.
                NativePlayerActivity activity = (NativePlayerActivity) target;
                dialog.dismiss();
                CharSequence subtitleText = (CharSequence) textResult.value;
                if (subtitleText == null || subtitleText.toString().isBlank()) {
                    Toast.makeText(activity, (CharSequence) errorResult.value, Toast.LENGTH_LONG).show();
                    if (autoPlay) {
                        Player player2 = activity.player;
                        if (player2 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        player2.play();
                    }
                } else {
                    Object value = textResult.value;
                    runtime.Checks.checkNotNull(value);
                    String content = (String) value;
                    // This is the same shift as in the PlayerHost branch; only the formatter
                    // variant differs, and both variants compute the same arithmetic.
                    if (timeOffset != 0) {
                        content = TimeShiftFormatter.shift(content, new TimeShiftFormatter(timeOffset, 1));
                    }
                    // Any exception from writing the file or reconfiguring the player is caught
                    // and shown as a short toast, and the autoPlay step below still runs
                    // afterwards.
                    try {
                        // The subtitle_ prefix and .srt suffix match SubtitleFileFilter, and the
                        // millisecond clock makes each load's name differ. Example: language en
                        // gives subtitle_en_<millis>.srt in the cache directory.
                        File file = new File(activity.getCacheDir(), "subtitle_" + language + "_" + System.currentTimeMillis() + ".srt");
                        // Files.writeString writes the text as UTF-8 and replaces any existing
                        // file with the same name.
                        java.nio.file.Files.writeString(file.toPath(), content);
                        Player player3 = activity.player;
                        if (player3 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        // Position and playing state are read before setMediaItem, which resets
                        // the position, so that both can be restored once the new item is
                        // prepared.
                        long currentPosition = player3.getCurrentPosition();
                        Player player4 = activity.player;
                        if (player4 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        boolean wasPlaying = player4.isPlaying();
                        // The file URI string is used both as the subtitle configuration's id and
                        // as the activity's selectedSubtitleId, which ties the activity's state to
                        // this configuration.
                        Uri subtitleUri = Uri.fromFile(file);
                        String subtitleId = subtitleUri.toString();
                        MediaItem.SubtitleConfiguration subtitleConfig = new MediaItem.SubtitleConfiguration.Builder(subtitleUri).setMimeType(MimeTypes.APPLICATION_SUBRIP).setLanguage(language).setSelectionFlags(3).setId(subtitleId).build();
                        runtime.Checks.checkExpression("build(...)", subtitleConfig);
                        // The new item carries the original media URI and this single subtitle
                        // configuration only, so earlier side-loaded subtitles are not part of it.
                        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setSubtitleConfigurations(ListFactory.listOf(subtitleConfig)).build();
                        runtime.Checks.checkExpression("build(...)", mediaItem);
                        activity.selectedSubtitleId = subtitleUri.toString();
                        activity.selectedSubtitleLanguage = language;
                        Player player5 = activity.player;
                        if (player5 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        // The track type given as 3 is re-enabled and its overrides are cleared
                        // before the preferred text language is set. This is the same
                        // clear-then-prefer order the audio task uses, so manual overrides do not
                        // win over the language preference.
                        player5.setTrackSelectionParameters(player5.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(3, false).clearOverridesOfType(3).setPreferredTextLanguage(language).build());
                        Player player6 = activity.player;
                        if (player6 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        // setMediaItem, then prepare, then seekTo restores the captured position
                        // on the new item. play follows only if the player was playing before the
                        // swap.
                        player6.setMediaItem(mediaItem);
                        Player player7 = activity.player;
                        if (player7 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        player7.prepare();
                        Player player8 = activity.player;
                        if (player8 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        player8.seekTo(currentPosition);
                        if (wasPlaying) {
                            Player player9 = activity.player;
                            if (player9 == null) {
                                runtime.Checks.throwUninitialized("player");
                                throw null;
                            }
                            player9.play();
                        }
                        // Turns a two-letter code into an English name for the toast, and shows
                        // unknown codes upper-cased. For example, "ko" becomes Korean, while "uk",
                        // which is not listed, becomes UK.
                        String languageName = language;
                        switch (languageName) {
                            case "zh":
                                languageName = "Chinese";
                                break;
                            case "tr":
                                languageName = "Turkish";
                                break;
                            case "th":
                                languageName = "Thai";
                                break;
                            case "sv":
                                languageName = "Swedish";
                                break;
                            case "ru":
                                languageName = "Russian";
                                break;
                            case "ro":
                                languageName = "Romanian";
                                break;
                            case "pt":
                                languageName = "Portuguese";
                                break;
                            case "pl":
                                languageName = "Polish";
                                break;
                            case "no":
                                languageName = "Norwegian";
                                break;
                            case "nl":
                                languageName = "Dutch";
                                break;
                            case "ms":
                                languageName = "Malay";
                                break;
                            case "ko":
                                languageName = "Korean";
                                break;
                            case "ja":
                                languageName = "Japanese";
                                break;
                            case "it":
                                languageName = "Italian";
                                break;
                            case "id":
                                languageName = "Indonesian";
                                break;
                            case "hu":
                                languageName = "Hungarian";
                                break;
                            case "hr":
                                languageName = "Croatian";
                                break;
                            case "he":
                                languageName = "Hebrew";
                                break;
                            case "fr":
                                languageName = "French";
                                break;
                            case "fi":
                                languageName = "Finnish";
                                break;
                            case "es":
                                languageName = "Spanish";
                                break;
                            case "en":
                                languageName = "English";
                                break;
                            case "el":
                                languageName = "Greek";
                                break;
                            case "de":
                                languageName = "German";
                                break;
                            case "da":
                                languageName = "Danish";
                                break;
                            case "cs":
                                languageName = "Czech";
                                break;
                            case "bg":
                                languageName = "Bulgarian";
                                break;
                            case "ar":
                                languageName = "Arabic";
                                break;
                            case "vi":
                                languageName = "Vietnamese";
                                break;
                            default:
                                String upperCase = languageName.toUpperCase(Locale.ROOT);
                                runtime.Checks.checkExpression("toUpperCase(...)", upperCase);
                                languageName = upperCase;
                                break;
                        }
                        Toast.makeText(activity, "Subtitles loaded (" + languageName + ")", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // If getMessage() returns null, string concatenation makes the toast end
                        // with the text null.
                        Toast.makeText(activity, "Failed to load subtitles: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // This runs after the try block on both success and failure, so autoPlay can
                    // start playback even when wasPlaying left the player paused.
                    if (autoPlay) {
                        Player player10 = activity.player;
                        if (player10 == null) {
                            runtime.Checks.throwUninitialized("player");
                            throw null;
                        }
                        player10.play();
                    }
                }
                return;
        }
    }
}
