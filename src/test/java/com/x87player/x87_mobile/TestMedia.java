/*
 * Builds an HLS media playlist as text and writes it to a new temporary .m3u8 file in the given
 * folder, returning that file. Each audio entry is split on ':' into language and codecs for an
 * EXT-X-MEDIA line. Every segment points at seg.ts, and ended adds EXT-X-ENDLIST.
 */
package com.x87player.x87_mobile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes the small playlists the tests play. */
public final class TestMedia {
    private TestMedia() {
    }

    /** A playlist of seconds split into 10 s segments, ended (VOD) or live, with audio lines "lang:codecs". */
    public static File playlist(File dir, int seconds, boolean ended, String... audio) throws IOException {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String track : audio) {
            String[] parts = track.split(":");
            text.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"").append(parts[0]).append("\",NAME=\"").append(parts[0])
                    .append("\",CODECS=\"").append(parts[1]).append("\"\n");
        }
        // Example: 25 s writes segments of 10.0, 10.0 and 5.0; zero or negative seconds writes no
        // segment.
        for (int left = seconds; left > 0; left -= 10) {
            text.append("#EXTINF:").append(Math.min(10, left)).append(".0,\nseg.ts\n");
        }
        if (ended) {
            text.append("#EXT-X-ENDLIST\n");
        }
        File file = File.createTempFile("media", ".m3u8", dir);
        Files.writeString(file.toPath(), text);
        return file;
    }
}
