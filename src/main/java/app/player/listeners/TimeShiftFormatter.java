package app.player.listeners;

import com.x87player.x87_mobile.NativePlayerActivity;

import java.util.Arrays;

/**
 * Takes a match whose groups 1–4 hold hours, minutes, seconds and milliseconds. It returns that
 * time shifted by offset milliseconds in SRT form. Both variants compute the same result.
 */
public final class TimeShiftFormatter implements T1.l_2 {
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
        b2.d_2 match = (b2.d_2) value;
        switch (variant) {
            case 0:
                U1.i_2.e("match", match);
                total = offset + (Integer.parseInt((String) ((b2.c_2) match.a()).get(1)) * 3600000) + (Integer.parseInt((String) ((b2.c_2) match.a()).get(2)) * 60000) + (Integer.parseInt((String) ((b2.c_2) match.a()).get(3)) * 1000) + Integer.parseInt((String) ((b2.c_2) match.a()).get(4));
                // Negative times clamp to zero. For example, 00:00:01,200 with offset -2000
                // becomes 00:00:00,000.
                if (total < 0) {
                    total = 0;
                }
                break;
            default:
                long[] values = NativePlayerActivity.STATIC_VALUES;
                U1.i_2.e("match", match);
                total = offset + (Integer.parseInt((String) ((b2.c_2) match.a()).get(1)) * 3600000) + (Integer.parseInt((String) ((b2.c_2) match.a()).get(2)) * 60000) + (Integer.parseInt((String) ((b2.c_2) match.a()).get(3)) * 1000) + Integer.parseInt((String) ((b2.c_2) match.a()).get(4));
                if (total < 0) {
                    total = 0;
                }
                break;
        }
        // Example: total 3723004 formats as 01:02:03,004. Hours above 99 print with more than two
        // digits.
        return String.format("%02d:%02d:%02d,%03d", Arrays.copyOf(new Object[]{Integer.valueOf(total / 3600000), Integer.valueOf((total % 3600000) / 60000), Integer.valueOf((total % 60000) / 1000), Integer.valueOf(total % 1000)}, 4));
    }
}
