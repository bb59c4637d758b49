/*
 * An immutable record of three values set once by the constructor. Nothing is checked, so any of
 * them may be null.
 */
package session;

import android.net.Uri;

/** The subtitle last loaded into an embedded player: its stream, language and file. */
public final class SubtitleSession {
    public final Uri streamUri;
    public final String language;
    public final Uri subtitleUri;

    public SubtitleSession(Uri streamUri, String language, Uri subtitleUri) {
        this.streamUri = streamUri;
        this.language = language;
        this.subtitleUri = subtitleUri;
    }
}
