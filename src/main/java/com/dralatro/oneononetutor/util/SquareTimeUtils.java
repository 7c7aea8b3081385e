/*
 * Turns a "yyyy-MM-dd HH:mm:ss" creation time into a short label measured against the current
 * clock. Under a minute it returns a localized "just" string. When the day of month matches, it
 * returns a minute count under an hour, or a clock time under a day. Otherwise it returns
 * month-day, or a full date when the year has changed. The second overload formats milliseconds
 * into the same pattern the first one parses.
 */
package com.dralatro.oneononetutor.util;

import android.content.Context;

import com.dralatro.justalkstudent.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SquareTimeUtils {

    public static final String getDateStr(Context context, String createTime) {

        // A null time is treated as just created.
        if (createTime == null) {
            return context.getResources().getString(R.string.square_just);
        }
        long time;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            time = sdf.parse(createTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0L;
        }

        final long newTime = System.currentTimeMillis();
        // Elapsed whole seconds; a time in the future gives a negative value and so the "just"
        // label.
        final long timeHold = (newTime - time) / 1000;

        if (timeHold < 60) {
            return context.getResources().getString(R.string.square_just);
        }


        // Only the day-of-month field is compared. Created at 23:50 and read at 00:10, timeHold is
        // 1200, but the day numbers differ, so a date is shown instead of 20 minutes.
        if (getDateDays(time) != getDateDays(newTime)) {
            // 比较前，先判断年份
            Date date = new Date(time);
            if (getDateYear(newTime) - getDateYear(time) > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(date);

            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                return sdf.format(date);

            }
        }

        // Same day number and under an hour: for example, timeHold 1500 gives 25 followed by the
        // localized minute suffix.
        if (timeHold < 3600) {


            return (timeHold / 60) + context.getResources().getString(R.string.square_minute);
        }
        if (timeHold < 3600 * 24) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            Date date = new Date(time);
            return "" + sdf.format(date);
        }
        Date date = new Date(time);
        // 比较前，先判断年份
        if (getDateYear(newTime) - getDateYear(time) > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    /**
     * Both helpers read calendar fields in the device's default time zone.
     */
    private final static int getDateYear(long tims) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(tims);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    private final static int getDateDays(long tims) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(tims);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses the same pattern as the parse in the other overload, in the default time zone.
     */
    public static final String getDateStr(long liveTime) {

        Date date = new Date(liveTime);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(date);

    }
}
