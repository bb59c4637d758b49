/*
 * Accepts only files whose name starts with subtitle_ and ends with .srt, which is the naming
 * SubtitleLoadTask uses for the cache files it writes.
 */
package app.player.listeners;

import java.io.File;
import java.io.FileFilter;

public final class SubtitleFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        runtime.Checks.checkExpression("getName(...)", name);
        if (name.startsWith("subtitle_")) {
            String name2 = file.getName();
            runtime.Checks.checkExpression("getName(...)", name2);
            if (name2.endsWith(".srt")) {
                return true;
            }
        }
        return false;
    }
}
