/*
 * Formats a duration in milliseconds as a clock-style string.
 */
package com.dralatro.oneononetutor.helper;

public class FormatHelper {

    /**
     * For example, 3725000 ms is 3725 s, or 62 minutes, giving hour 1 and "01:02:05"; zero or
     * negative gives "00:00". The comma flag groups hours past 999.
     */
    public static String formatChatTime(long chatDuration) {
        int seconds = 0;
        int minute = 0;
        int hour = 0;
        if (chatDuration > 0) {
            seconds = (int) (chatDuration / 1000);
            minute = seconds / 60;
            hour = minute / 60;
            minute = minute % 60;
            seconds = seconds % 60;
        }
        if (hour == 0) {
            return String.format("%1$,02d:%2$,02d", minute, seconds);
        } else {
            return String.format("%1$,02d:%2$,02d:%3$,02d", hour, minute, seconds);
        }
    }
}
