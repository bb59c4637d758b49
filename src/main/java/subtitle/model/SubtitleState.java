/*
 * Mutable holder for a subtitle session plus active and dirty flags, with no behaviour of its own.
 */
package subtitle.model;

import session.SubtitleSession;

public final class SubtitleState {
    public boolean active;
    public SubtitleSession session;
    public boolean dirty;
}
