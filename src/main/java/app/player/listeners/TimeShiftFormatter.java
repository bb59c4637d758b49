/*
 * Shifts every SRT timestamp in a string by a fixed number of milliseconds. shift runs the pattern
 * over the text and calls invoke on each match. invoke turns the four groups into milliseconds,
 * adds the offset, clamps the total at zero and formats it back. The variant field selects a
 * branch, and both branches compute the same thing.
 */
package app.player.listeners;

import java.util.Arrays;

public final class TimeShiftFormatter implements functions.Transform {
    /** An SRT timestamp: hours, minutes, seconds and milliseconds. */
    public static final java.util.regex.Pattern SRT_TIME = java.util.regex.Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}),(\\d{3})");

    /** Replaces every SRT timestamp in text by what the formatter makes of it. */
    public static String shift(String text, TimeShiftFormatter formatter) {
        return SRT_TIME.matcher(text).replaceAll(match -> (String) formatter.invoke(match));
    }

    public final int variant;
    public final int offset;

    public TimeShiftFormatter(int offset, int variant) {
        this.variant = variant;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object value) {
        int total;
        int variant = this.variant;
        int offset = this.offset;
        java.util.regex.MatchResult match = (java.util.regex.MatchResult) value;
        switch (variant) {
            case 0:
                runtime.Checks.checkParameter("match", match);
                // Example: 01:02:03,004 with an offset of 500 is 3600000+120000+3000+4+500 =
                // 3723504 ms. An offset of -5000 against 00:00:03,000 gives -2000, which is
                // clamped to 0.
                total = offset + (Integer.parseInt(match.group(1)) * 3600000) + (Integer.parseInt(match.group(2)) * 60000) + (Integer.parseInt(match.group(3)) * 1000) + Integer.parseInt(match.group(4));
                if (total < 0) {
                    total = 0;
                }
                break;
            default:
                runtime.Checks.checkParameter("match", match);
                total = offset + (Integer.parseInt(match.group(1)) * 3600000) + (Integer.parseInt(match.group(2)) * 60000) + (Integer.parseInt(match.group(3)) * 1000) + Integer.parseInt(match.group(4));
                if (total < 0) {
                    total = 0;
                }
                break;
        }
        // Hours are not wrapped, so a total of 100 hours or more prints three hour digits; for
        // example, 360000000 ms gives 100:00:00,000.
        return String.format("%02d:%02d:%02d,%03d", Arrays.copyOf(new Object[]{Integer.valueOf(total / 3600000), Integer.valueOf((total % 3600000) / 60000), Integer.valueOf((total % 60000) / 1000), Integer.valueOf(total % 1000)}, 4));
    }
}
