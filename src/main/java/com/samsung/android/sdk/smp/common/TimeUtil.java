/*
 * Millisecond constants and small Calendar helpers that work in the device's default time zone and
 * locale.
 */
package com.samsung.android.sdk.smp.common;

import java.util.Calendar;
import java.util.Random;

public class TimeUtil {
    public static final long SECMILLIS   = 1000L;
    public static final long MINMILLIS   = 60000L;
    public static final long HOURMILLIS  = 3600000L;
    public static final long DAYMILLIS   = 86400000L;

    public static int getCurrentHourOfDay(){
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY);
    }

    // start / end by time in millis
    public static long getRandomMillis(long start, long end) {
        // Picks a whole-second offset from start. For example, start 0 and end 5500 give a range
        // of 5 and one of 0, 1000, 2000, 3000 or 4000, never end itself. A gap under one second
        // returns start.
        int range = (int) ((end - start) / SECMILLIS);
        if (range <= 0) {
            return start;
        }

        Random random = new Random();
        return start + (SECMILLIS * random.nextInt(range));
    }

    public static String getString(long millis) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            return cal.getTime().toString();
        } catch (Error | Exception e) {
            return millis + "";
        }
    }

    public static void setTime(Calendar c, int hour24, int min, int sec) {
        if (c == null) return;
        // Out-of-range values leave the Calendar untouched. Milliseconds are never changed.
        if (hour24 < 0 || hour24 >= 24 || min < 0 || min >= 60 || sec < 0 || sec >= 60) return;

        c.set(Calendar.HOUR_OF_DAY, hour24);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
    }
}
