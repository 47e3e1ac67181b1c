/*
 * Time-of-day helpers built on Time, an hour-minute pair, and TimeRange, a start-end pair of them.
 * Most methods turn times into minutes since midnight through timeToMin and then compare or
 * subtract those values. A start later than its end is treated as a range that crosses midnight.
 * Other methods read the default time zone's current offset to shift between local time and UTC,
 * format timestamps, or pick a random moment within a window.
 */
package com.samsung.android.sdk.smp.common.util;

import com.samsung.android.sdk.smp.common.constants.Constants;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    // Immutable hour-minute pair; the values are stored as given, without range checks.
    public static class Time {
        private int mHour;
        private int mMin;
        public Time(int hour, int min) {
            mHour = hour;
            mMin = min;
        }

        public int getHour() {
            return mHour;
        }

        public int getMin() {
            return mMin;
        }

        @Override
        public String toString() {
            return timeToString(mHour, mMin);
        }
    }

    public static class TimeRange {
        private Time mStartTime;
        private Time mEndTime;
        public TimeRange(Time startTime, Time endTime) {
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public Time getEndTime() {
            return mEndTime;
        }

        public Time getStartTime() {
            return mStartTime;
        }

        @Override
        public String toString() {
            return mStartTime.toString() + "-" + mEndTime.toString();
        }
    }

    private static int timeToMin(Time time) {
        return timeToMin(time.getHour(), time.getMin());
    }

    private static int timeToMin(int hour, int min) {
        return hour * 60 + min;
    }

    public static String timeToString(int hour, int min) {
        // Only minutes are zero-padded: 9 and 5 give "9:05", and 14 and 30 give "14:30".
        return hour+":" + (min < 10 ? "0" : "") + min;
    }

    public static boolean isInvalidHour(int hour) {
        // Hour 24 counts as valid here, while setTime rejects it.
        return hour < 0 || hour > 24;
    }

    public static boolean isInvalidMinute(int min) {
        return min < 0 || min > 59;
    }

    // Out-of-range values or a null calendar leave the calendar unchanged with no signal. Date and
    // millisecond fields are never touched.
    public static void setTime(Calendar calendar, int hour, int min, int sec) {
        if (calendar == null) {
            return;
        }
        if (hour < 0 || hour >= 24 || min < 0 || min >= 60 || sec < 0 || sec >= 60) {
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
    }

    /**
     * Checks whether the target lies in the range; rangeEnd is exclusive.
     * A range whose start is after its end wraps past midnight.
     */
    public static boolean isTimeInBetween(Time rangeStart, Time rangeEnd, int hour, int min) {
        // A negative hour on either bound puts every target outside the range.
        if (rangeStart.getHour() < 0 || rangeEnd.getHour() < 0) {
            return false;
        }

        int start = timeToMin(rangeStart);
        int end = timeToMin(rangeEnd);
        int target = timeToMin(hour, min);

        // Wrapping case: for 22:00 to 6:00, start is 1320 and end is 360. Target 23:30 (1410) is
        // at or after start, so it is inside. Target 6:00 (360) is neither below end nor at or
        // after start, so it is outside.
        if (start > end) {
            if (end > target || target >= start) {
                return true;
            }
        } else if (start <= target && target < end) {
            return true;
        }
        return false;
    }

    public static boolean isTimeInBetween(Time rangeStart, Time rangeEnd, Time target) {
        return isTimeInBetween(rangeStart, rangeEnd, target.getHour(), target.getMin());
    }

    public static boolean isTimeInBetween(Time rangeStart, Time rangeEnd, long tsMillisTarget) {
        // The timestamp is read as hour and minute in the default time zone.
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(tsMillisTarget);
        return isTimeInBetween(rangeStart, rangeEnd, target.get(Calendar.HOUR_OF_DAY),
                target.get(Calendar.MINUTE));
    }

    public static boolean isTimeInBetween(Time rangeStart, Time rangeEnd,
                                          Time holeStart, Time holeEnd,
                                          long tsMillisTarget) {
        // The hole takes priority: a target inside it counts as outside even when the range also
        // covers it.
        if (TimeUtil.isTimeInBetween(holeStart, holeEnd, tsMillisTarget)) {
            return false;
        } else {
            return TimeUtil.isTimeInBetween(rangeStart, rangeEnd, tsMillisTarget);
        }
    }

    public static long adjustLocalTimeToUtc0(long timeMillSec) {
        TimeZone tz = TimeZone.getDefault();
        // Uses the offset in effect now, not the one at timeMillSec, so across a daylight-saving
        // change the result can be off by that shift.
        long offset = tz.getOffset(System.currentTimeMillis());
        return timeMillSec - offset;
    }

    public static Time adjustUtc0ToLocalTime(int hourUtc, int minUtc) {
        Time time = new Time(hourUtc, minUtc);
        return adjustUtc0ToLocalTime(time);
    }

    public static Time adjustUtc0ToLocalTime(Time time) {
        TimeZone tz = TimeZone.getDefault();
        long offset = tz.getOffset(System.currentTimeMillis());
        SmpLog.i(TAG, "timezone offset : " + offset/ Constants.MINMILLIS + "(min)");
        // Adds the current offset: with a zone of +9 hours, 15:00 UTC becomes 0:00.
        return shiftTime(time, offset);
    }

    public static Time shiftTime(Time base, long millSeconds) {
        Calendar time = Calendar.getInstance();
        // The date, seconds and milliseconds stay those of the current moment; only the hour and
        // minute of the result are used.
        time.set(Calendar.HOUR_OF_DAY, base.getHour());
        time.set(Calendar.MINUTE, base.getMin());
        // Adding the milliseconds lets the calendar roll over midnight, so 23:30 plus one hour
        // gives 0:30.
        time.setTimeInMillis(time.getTimeInMillis() + millSeconds);
        return new Time(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    public static int getTimeDiffMin(Time start, Time end) {
        int time1 = timeToMin(start);
        int time2 = timeToMin(end);

        int diff = time2 - time1;

        // An end before the start is read as the next day: 22:00 to 6:00 gives 360 - 1320 = -960,
        // and adding 1440 gives 480.
        if (diff < 0) {
            diff += 24*60;
        }
        return diff;
    }

    public static boolean equals(Time time1, Time time2) {
        // Compares total minutes, so two Time objects with the same hour and minute are equal.
        if (timeToMin(time1) == timeToMin(time2)) {
            return true;
        }
        return false;
    }

    public static String getString(long timestampMillis) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestampMillis);
            // Date.toString uses the default time zone. Any Error or Exception falls back to the
            // raw number.
            return cal.getTime().toString();
        } catch (Error | Exception ignored) {
        }
        return "" + timestampMillis;
    }

    public static long getRandomMillis(long timeMillisMin, long timeMillisMax) {
        // The window is counted in whole SECMILLIS steps, truncated toward zero.
        int maxSec = (int)((timeMillisMax - timeMillisMin)/Constants.SECMILLIS);

        if (maxSec <= 0) {
            // A window shorter than one step, or a reversed window, returns the minimum.
            return timeMillisMin;
        }

        Random random = new Random();
        // nextInt excludes maxSec, so max itself is never returned. For a window of 2.5 steps,
        // maxSec is 2 and the result is either min or min plus one step.
        int randSec = random.nextInt(maxSec);

        return timeMillisMin + ((long)randSec * Constants.SECMILLIS);
    }
}
