package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;
import android.text.format.Time;

/**
 * Helpers around {@link android.text.format.Time}.
 */
@Deprecated
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Parse an ISO 8601 date/time string and convert it to a Time object
     *
     * @param iso8601 The ISO 8601 date time string to parse
     * @return A Time object which is setup to represent the supplied date and
     *         time in the device's currently configured timezone.
     */
    public static Time parseIso8601(String iso8601) {
        Time parsed = null;
        if (!TextUtils.isEmpty(iso8601)) {
            // parse3339 switches the Time to UTC when the string has an offset, so the next call
            // converts back to the device zone.
            parsed = new Time(Time.getCurrentTimezone());
            parsed.parse3339(iso8601);
            parsed.switchTimezone(Time.getCurrentTimezone());
        }
        return parsed;
    }

    /**
     * Given a time object, switch the time zone to that specified
     *
     * @param time     The time object
     * @param timeZone The timezone to switch to
     * @return The new time result
     */
    public static Time switchZone(Time time, String timeZone) {
        Time newZone = null;
        if (!TextUtils.isEmpty(timeZone) && time != null) {
            // Works on a copy, leaving the given Time unchanged. The result is null when the zone
            // is empty or the time is null.
            newZone = new Time(time);
            newZone.switchTimezone(timeZone);
        }
        return newZone;
    }

    /**
     * Create a Time object set to now
     *
     * @return A Time object which is setup to represent the current
     *         date/time/timezone
     */
    public static Time now() {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        now.normalize(true);
        return now;
    }

    /**
     * Create a Time object set to one hour from now in the current time zone
     *
     * @return A Time object which is setup to represent the date/time 1 hour
     *         from now
     */
    public static Time nextHour() {
        Time nextHour = new Time(Time.getCurrentTimezone());
        nextHour.setToNow();
        // hour + 1 can reach 24. normalize then rolls over the day, month and year, so 23:40 on
        // Dec 31 becomes 00:40 on Jan 1.
        nextHour.set(nextHour.second, nextHour.minute, nextHour.hour + 1, nextHour.monthDay,
                nextHour.month, nextHour.year);
        nextHour.normalize(true);
        return nextHour;
    }

    /**
     * Parse an ISO 8601 date/time string and convert it to a Time object in UTC
     *
     * @param iso8601 The ISO 8601 date time string to parse
     * @return A Time object which is setup to represent the supplied date and
     *         time in UTC.
     */
    public static Time parseUtc(String iso8601) {
        Time parsed = null;
        if (!TextUtils.isEmpty(iso8601)) {
            parsed = new Time("UTC");
            // If the string carries an offset, parse3339 already converts it to UTC. Without an
            // offset, the fields are read as UTC.
            parsed.parse3339(iso8601);
        }
        return parsed;
    }

    /**
     * Create a Time object, given milliseconds in time
     *
     * @param millis The number of milliseconds in time
     * @return A Time object which is setup to represent the given
     *         milliseconds in the current timezone
     */
    public static Time fromMillis(long millis) {
        Time time = new Time(Time.getCurrentTimezone());
        time.set(millis);
        time.normalize(true);
        return time;
    }

    public static Time fromJulianDay(int julianDay) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setJulianDay(julianDay);
        return time;
    }

    /**
     * Returns a Time for today.
     *
     * @param atMidnight whether to reset the time to midnight
     */
    public static Time today(boolean atMidnight) {
        final Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        if (atMidnight) {
            // Keeps the date and sets the clock to 00:00:00.
            time.set(0, 0, 0, time.monthDay, time.month, time.year);
        }
        time.normalize(true);
        return time;
    }

    /**
     * Create an ISO datetime String representing now in UTC
     *
     * @return An ISO 8601 string representing now in UTC
     */
    public static String nowUtcString() {
        Time now = new Time("UTC");
        now.setToNow();
        now.normalize(true);
        // The literal Z is correct only because this Time is in UTC.
        return now.format("%Y-%m-%dT%H:%M:%SZ");
    }

    /**
     * Rounds a time to the nearest 15 minutes to a multiple of fifteen-minutes
     *
     * @param time the time to be rounded
     * @return the rounded time
     */
    public static Time roundToQuarter(final Time time) {
        // Mutates the given Time and returns it. Minutes round to the nearest quarter: 7 gives 0,
        // 8 gives 15, and 53 gives 60, which wraps to 0.
        int roundingMinute = (int) (time.minute + 7.5) / 15 * 15;
        final int minute = roundingMinute % 60;
        roundingMinute = (int) (time.minute / 105.0 + .5);
        final int hour = time.hour + roundingMinute;
        time.set(time.second, minute, hour, time.monthDay,
                time.month, time.year);
        time.normalize(true);
        return time;
    }
}
