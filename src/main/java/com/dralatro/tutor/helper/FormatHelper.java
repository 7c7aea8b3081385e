/*
 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.dralatro.tutor.helper;

public class FormatHelper {

    /**
     * Example: 3725000 ms is 3725 s, which is 62 min and then 1 h, leaving 2 min and 5 s, so the
     * result is 01:02:05. Zero or negative durations give 00:00.
     */
    public static String formatChatTime(long durtion) {
        int hour = 0;
        int min = 0;
        int sec = 0;
        if (durtion > 0) {
            sec = (int) (durtion / 1000);
            min = (sec / 60);
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;
        }

        String result = null;
        if (hour == 0) {
            result = String.format("%1$,02d:%2$,02d", min, sec);
        } else {
            result = String.format("%1$,02d:%2$,02d:%3$,02d", hour, min, sec);
        }

        return result;
    }
}
