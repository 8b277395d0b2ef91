package com.evvinex.caredroid.careapp.service.notification.alarms;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

/**
 * DaysOfWeek encapsulates the days on which a recurring alarm should fire, as a
 * bit set where bit 0 is Monday and bit 6 is Sunday.
 * <p/>
 * DaysOfWeek is immutable.
 */
public final class DaysOfWeek {

    private static final String logTag = DaysOfWeek.class.getSimpleName();

    private static class TestDates {
        private static final DateTime lastWeek = DateTime.now().minusWeeks(1);
        private static final DateTime twoWeeksAgo = DateTime.now().minusWeeks(2);
        private static final DateTime yesterday = DateTime.now().minusDays(1);
    }

    private int days;

    private DaysOfWeek(int days) {
        this.days = days;
    }

    /**
     * @return The number of days from the given date until the next enabled day
     * (7 if none is found), or -1 if no day is enabled.
     */
    public final int daysUntilNext(DateTime d) {
        int result = 0;

        Calendar c = Calendar.getInstance(d.getZone().toTimeZone());

        c.setTimeInMillis(d.getMillis());

        boolean hasSchedule = days != 0;
        if (!hasSchedule) {
            result = -1;
            return result;
        }

        // convert the calendar day (Sunday=1...Saturday=7) to a bit index (Monday=0...Sunday=6)
        int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        //start at 0, try to find the next day
        for (; result < 7; result++) {

            int futureDay = today + result;
            futureDay = futureDay % 7;

            int challenge = 1 << futureDay;

            //now check it.
            boolean isDayOfWeekSet = (days & challenge) > 0;

            if (isDayOfWeekSet) {
                break;
            }

        }

        return result;
    }

    /**
     * Return a DaysOfWeek from a recurrence rule.
     *
     * @param rrule The recurrence rule.
     * @param start The start date of the recurrence, or null.
     */
    public static DaysOfWeek fromRecurrence(String rrule, String start) {

        DaysOfWeek dow;
        try {

            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rrule);

            switch (recurrence.freq) {
                case EventRecurrence.DAILY:
                    int daysInterval = recurrence.interval;
                    // Every x days
                    if (daysInterval != 0 && start != null) {
                        DateTime alarmStart = new DateTime(start);
                        DateTime now = DateTime.now();

                        String.format("Alarm start: %s | Today: %s", alarmStart, now);

                        // Days remaining until the next occurrence in the current interval cycle,
                        // always in the range 0..interval-1.
                        int daysDiff = ((-(Days.daysBetween(alarmStart, now).getDays()) % daysInterval) + daysInterval) % daysInterval;

                        String.format(
                                "Days between %d | Interval: %d | Offset: %s",
                                Days.daysBetween(alarmStart, now).getDays(),
                                daysInterval,
                                daysDiff
                        );

                        // We want to go from calendar day (Sunday=1....Saturday=7) to bit index (Monday=0...Sunday=6)
                        final int DAY_OF_WEEK_OFFSET = 5;
                        int calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        // Example: Tuesday (3), offset 1: (3+1+5)%7 = 2 (Wednesday). Days are then
                        // marked every interval up to Sunday only, without wrapping into next
                        // week.
                        int localToday = ((calendarDay + daysDiff + DAY_OF_WEEK_OFFSET) % 7);

                        int daysOfWeek = 1 << localToday;
                        for (int i = localToday + daysInterval; i <= 6; i += daysInterval) {
                            daysOfWeek |= 1 << i;
                        }

                        dow = new DaysOfWeek(daysOfWeek);
                    } else {
                        // Every day, setup in DaysOfWeek all days of the week
                        dow = new DaysOfWeek(0x7f);
                    }

                    break;
                case EventRecurrence.WEEKLY:
                    int weeksInterval = recurrence.interval;
                    if (weeksInterval != 0 && start != null) {
                        DateTime alarmStart = new DateTime(start);
                        DateTime now = DateTime.now();
                        Weeks weeks = Weeks.weeksBetween(alarmStart, now);
                        // Off-weeks get an empty set, so daysUntilNext returns -1 for them.
                        if (weeks.getWeeks() % weeksInterval != 0) {
                            // Not a week of the recurrence
                            dow = new DaysOfWeek(0);
                            break;
                        }
                    }
                    // Fill DaysOfWeek with the days of the recurrence
                    int daysOfWeek = 0;
                    for (int i1 = 0; i1 < recurrence.bydayCount; ++i1) {
                        int day = EventRecurrence.REC_CALENDAR_MATCH.get(recurrence.byday[i1]);
                        // Maps a calendar day to a bit the same way: Sunday (1) gives bit 6.
                        int mask = 1 << (day + 5) % 7;
                        daysOfWeek |= mask;
                    }
                    dow = new DaysOfWeek(daysOfWeek);

                    break;
                default:
                    throw new IllegalArgumentException("Specified rrule is not supported yet : " + rrule);

            }

        } catch (Exception e) {
            CareDroidBugReport.reportWithException(logTag, "Failed to parse rrule " + rrule, e);
            // Assume all week for simplicity
            dow = new DaysOfWeek(0x7f);
        }
        return dow;
    }

    /**
     * Return a DaysOfWeek from a recurrence rule.
     *
     * @param rrule The recurrence rule.
     */
    public static DaysOfWeek fromRrule(String rrule) {
        return fromRecurrence(rrule, null);
    }

    /**
     * This method converts days of the week to a localized string.  This string
     * may be a comma deliminated string where each day in the week is spelled
     * out (e.g. Monday, Tuesday).  The exception is alarms that always or never
     * fire.  For these cases "Daily" or "Never" is returned.
     */
    public final String toDisplayString(boolean abbreviateDays) {
        StringBuilder ret = new StringBuilder();

        // no days
        if (days == 0) {
            return "Never";
        } else if (days == 0x7f) {
            return "Daily";
        }

        // count selected days
        int dayCount = 0, bitSet = days;
        // Counts the set bits so the last day isn't followed by a comma.
        while (bitSet > 0) {
            dayCount += bitSet & 1;
            bitSet >>= 1;
        }

        final String[] dayList = (new DateFormatSymbols()).getWeekdays();

        //start at monday
        for (int j = 0; j < 7; j++) {

            int challenge = 1 << j;

            int test = days & challenge;
            if (test != 0) {
                // getWeekdays is indexed Sunday=1..Saturday=7; bit j maps to index 1+(j+1)%7, so
                // bit 0 goes to 2 (Monday).
                ret.append(dayList[1 + (j + 1) % 7]);
                dayCount -= 1;
                if (dayCount > 0) ret.append(", ");
            }
        }

        return ret.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(days);
    }

}
