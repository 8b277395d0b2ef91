package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.Hours;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Utility class for Date operations
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getCanonicalName();
    private static DateTimeFormatter isoDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is used by parseCalendar.
     */
    private static SimpleDateFormat legacyDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static DateTimeFormatter weekdayMonthDayYearFormatter;
    private static DateTimeFormatter dayOfWeekShortFormatter;
    private static DateTimeFormatter yearMonthDayFormatter;
    private static DateTimeFormatter clockTimeFormatter;
    private static DateTimeFormatter monthDayFormatter;
    private static DateTimeFormatter longMonthDayFormatter;
    private static DateTimeFormatter monthDayYearFormatter;
    private static DateTimeFormatter longMonthDayYearFormatter;
    private static DateTimeFormatter monthShortFormatter;
    private static DateTimeFormatter monthLongFormatter;
    private static DateTimeFormatter monthYearFormatter;
    private static DateTimeFormatter shortSlashDateFormatter;

    static {
        // Parsed calendar dates are read in the device's default zone at class load.
        legacyDateFormat.setTimeZone(TimeZone.getDefault());

        // Every formatter is pinned to Locale.US so month and weekday names and AM/PM stay English
        // whatever the device locale.
        dayOfWeekShortFormatter = new DateTimeFormatterBuilder()
                .appendDayOfWeekShortText()
                .toFormatter().withLocale(Locale.US);

        yearMonthDayFormatter = new DateTimeFormatterBuilder()
                .appendYear(4, 4)
                .appendLiteral('-')
                .appendMonthOfYear(2)
                .appendLiteral('-')
                .appendDayOfMonth(2)
                .toFormatter().withLocale(Locale.US);

        // Clock hour of half-day runs 1 to 12, so 13:05 prints as "1:05 PM".
        clockTimeFormatter = new DateTimeFormatterBuilder()
                .appendClockhourOfHalfday(1)
                .appendLiteral(':')
                .appendMinuteOfHour(2)
                .appendLiteral(' ')
                .appendHalfdayOfDayText()
                .toFormatter().withLocale(Locale.US);

        // Example output: "Tue, Mar 5, 2019".
        weekdayMonthDayYearFormatter = new DateTimeFormatterBuilder()
                .appendDayOfWeekShortText()
                .appendLiteral(", ")
                .appendMonthOfYearShortText()
                .appendLiteral(' ')
                .appendDayOfMonth(1)
                .appendLiteral(", ")
                .appendYear(4, 4)
                .toFormatter().withLocale(Locale.US);

        monthDayFormatter = DateTimeFormat.forPattern("MMM d").withLocale(Locale.US);
        longMonthDayFormatter = DateTimeFormat.forPattern("MMMM d").withLocale(Locale.US);

        monthDayYearFormatter = DateTimeFormat.forPattern("MMM d, yyyy").withLocale(Locale.US);
        longMonthDayYearFormatter = DateTimeFormat.forPattern("MMMM d, yyyy").withLocale(Locale.US);

        // These three formatters are built and then discarded.
        DateTimeFormat.forPattern("EEEE MMM d").withLocale(Locale.US);
        DateTimeFormat.forPattern("EEEE MMMM d").withLocale(Locale.US);
        DateTimeFormat.forPattern("EEEE").withLocale(Locale.US);

        monthShortFormatter = new DateTimeFormatterBuilder()
                .appendMonthOfYearShortText()
                .toFormatter().withLocale(Locale.US);

        monthLongFormatter = new DateTimeFormatterBuilder()
                .appendMonthOfYearText()
                .toFormatter().withLocale(Locale.US);

        monthYearFormatter = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);
        shortSlashDateFormatter = DateTimeFormat.forPattern("MM/dd/yy").withLocale(Locale.US);
    }


    /**
     * Formats LocalDate in a weekday month day, year format
     * @param date LocalDate to format
     * @return Formatted String
     */
    public static String formatWeekdayMonthDayYear(LocalDate date) {
        return date.toString(weekdayMonthDayYearFormatter);
    }

    /**
     * Formats a local date into ISO date format (yyyy-MM-dd)
     *
     * @param date Date to format
     * @return Formatted date String
     */
    public static String formatIsoDate(LocalDate date) {
        return date.toString(yearMonthDayFormatter);
    }

    /**
     * Formats a date-time into ISO date format (yyyy-MM-dd)
     *
     * @param date Date to format
     * @return Formatted date String
     */
    public static String formatIsoDate(DateTime date) {
        return date.toString(yearMonthDayFormatter);
    }

    /**
     * Parses a date string based on the provided pattern
     *
     * @param dateString Date String to parse
     * @param pattern Pattern to follow, for example: yyyy-MM-dd
     * @return DateTime object.
     */
    public static DateTime parseDateTime2(String dateString, String pattern) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        return fmt.parseDateTime(dateString);
    }

    /**
     * Converts a joda DateTime to a java Calendar object.
     *
     * @param date the date to convert
     * @return the converted Calendar
     */
    public static Calendar toCalendar(final DateTime date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getMillis());
        return cal;
    }

    /**
     * Formats a local date as short month day, year (MMM d, yyyy)
     *
     * @param date LocalDate to format
     * @return Formatted date-string
     */
    public static String formatMonthDayYear(LocalDate date) {
        return date.toString(monthDayYearFormatter);
    }

    /**
     * Format a LocalDate as long month day year
     *
     * @param date The date to format
     * @return Formatted date string
     */
    public static String formatLongMonthDayYear(LocalDate date) {
        return date.toString(longMonthDayYearFormatter);
    }

    /**
     * Formats a short month day format date string
     *
     * @param date Date to format
     * @return formatted date string
     */
    public static String formatMonthDay(LocalDate date) {
        return date.toString(monthDayFormatter);
    }

    /**
     * Formats a long month + day format.
     *
     * @param date The date to format
     * @return The formatted date.
     */
    public static String formatLongMonthDay(LocalDate date) {
        return date.toString(longMonthDayFormatter);
    }

    /**
     * Formats a time to 12-hour clock time (h:mm AM/PM)
     *
     * @param clockTime Time to format
     * @return Clock time, as String
     */
    public static String formatClockTime(LocalTime clockTime) {
        return clockTime.toString(clockTimeFormatter);
    }

    public static String formatShortDate(LocalDate localDate) {
        return localDate.toString(shortSlashDateFormatter);
    }

    /**
     * Takes "HH:mm" in the given zone, places it on today's date in that zone, and returns UTC,
     * e.g. "09:30" in UTC-5 gives "...T14:30:00Z".
     */
    public static String convertLocalTimeToUtc(String localTime, TimeZone timeZone) {
        final DateTimeFormatter clockTimeParser = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forTimeZone(timeZone));
        final DateTime timeOfDay = clockTimeParser.parseDateTime(localTime);

        final DateTime today = DateTime.now(DateTimeZone.forTimeZone(timeZone));

        return timeOfDay
                .withDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth())
                .withZone(DateTimeZone.UTC)
                .toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    /**
     * Formats a time as a UTC iso +00:00 formatted string
     *
     * @param time Time in milliseconds
     * @return String formatted ISO date
     */
    public static String formatUtcIsoTime(long time) {
        final DateTime dateTime = new DateTime(time);

        return dateTime.withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }


    /**
     * Formats a time, rounded down to five minutes, as a UTC iso +00:00 formatted string
     *
     * @param time time to round from
     * @param intervalMinutes not used; the time is always rounded down to five minutes
     * @return String formatted ISO date
     */
    public static String formatRoundedUtcIsoTime(long time, int intervalMinutes) {
        final DateTime dateTime = new DateTime(time);

        // Minutes are floored to a multiple of five, then seconds and millis are dropped: 10:47:33
        // becomes 10:45:00.
        DateTime rounded = dateTime.withMinuteOfHour((dateTime.getMinuteOfHour() / 5) * 5)
                .minuteOfDay().roundFloorCopy();

        return rounded.withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static boolean isToday(DateTime date) {
        final DateTime today = startOfToday(date);

        // Both sides are at the start of the day in the date's own zone, so only the calendar day
        // counts.
        return Days.daysBetween(today, date.withTimeAtStartOfDay()).getDays() == 0;
    }

    @NonNull
    private static DateTime startOfToday(DateTime date) {
        // "Today" is taken in the zone of the given date, not the device zone.
        return DateTime.now(date.getZone()).withTimeAtStartOfDay();
    }

    public static boolean isTomorrow(DateTime date) {
        final DateTime today = startOfToday(date);

        return Days.daysBetween(today, date.withTimeAtStartOfDay()).getDays() == 1;
    }

    public static boolean isYesterday(DateTime date) {
        final DateTime today = startOfToday(date);

        return Days.daysBetween(today, date.withTimeAtStartOfDay()).getDays() == -1;
    }

    public static DateTime parseIsoDateTime(String instantISO) {
        return parseIsoDateTimeInZone(instantISO, TimeZone.getDefault());
    }

    public static DateTime parseIsoDateTimeInZone(String instantISO, TimeZone zone) {
        // The parser keeps any offset in the string; the result is then moved to the requested
        // zone without changing the instant.
        final DateTime instant = ISODateTimeFormat.dateTimeParser().parseDateTime(instantISO);

        return instant.withZone(DateTimeZone.forTimeZone(zone));
    }

    /**
     * Formats a HH:mm
     * @param time LocalTime to format
     * @return a string formatted date
     */
    public static String formatHourMinute(LocalTime time) {
        return DateTimeFormat.forPattern("HH:mm").print(time);
    }

    /**
     * Formats a h:mm a
     * @param time LocalTime to format
     * @return a string formatted date
     */
    public static String formatTime12Hour(LocalTime time) {
        return DateTimeFormat.forPattern("h:mm a").print(time);
    }

    /**
     * Formats a date into the locale's specified formatting
     *
     * @param ctx Context for the current application
     * @param time Time to format
     * @return Formatted time
     */
    public static String formatTimeForLocale(Context ctx, DateTime time) {
        final TimeZone zone = time.getZone().toTimeZone();
        // Chooses the pattern from the user's 24-hour system setting.
        final boolean is24Hr = android.text.format.DateFormat.is24HourFormat(ctx);


        if(is24Hr) {
            final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm")
                    .withZone(DateTimeZone.forTimeZone(zone));

            return timeFormat.print(time);
        } else {
            final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mm a")
                    .withZone(DateTimeZone.forTimeZone(zone));

            return timeFormat.print(time);
        }
    }

    public static String formatDateOnly(DateTime startDate) {
        return monthDayYearFormatter.print(startDate.toLocalDate());
    }

    public static boolean isSameYearAsNow(DateTime startDate) {
        return DateTime.now(startDate.getZone()).getYear() == startDate.getYear();
    }

    public static int daysBetween(DateTime aDate, DateTime bDate) {
        return Days.daysBetween(aDate.withTimeAtStartOfDay(), bDate.withTimeAtStartOfDay()).getDays();
    }

    /**
     * Reports only the largest unit: 26 hours gives 1 day; under one minute, including future
     * times, gives the instant text.
     */
    public static String formatTimeAgo(Resources res, long time) {
        final long nowMillis = System.currentTimeMillis();

        final Instant now = new Instant(nowMillis);
        final Instant ago = new Instant(time);

        // Despite the name, this holds whole days.
        final int hours = Days.daysBetween(ago, now).getDays();
        final int minutesHrs = Hours.hoursBetween(ago, now).getHours();
        final int minutes = Minutes.minutesBetween(ago, now).getMinutes();

        String timeAgo = null;
        if(hours > 0) {
            timeAgo = hours + res.getQuantityString(R.plurals.duration_days, hours);
        } else if(minutesHrs > 0) {
            timeAgo = minutesHrs + res.getQuantityString(R.plurals.duration_hours, minutesHrs);
        } else if(minutes > 0) {
            timeAgo = minutes + res.getQuantityString(R.plurals.duration_minutes, minutes);
        } else {
            timeAgo = res.getString(R.string.duration_instant);
        }

        return timeAgo;
    }

        /**
     * Returns the number of days between two joda DateTime objects.
     *
     * @param aDate Date A
     * @param bDate Date B
     * @return The number of days between them
     */
    public static final int countDaysBetween(final DateTime aDate, final DateTime bDate) {
        final DateTime aBeginningOfDay = aDate.withTimeAtStartOfDay();
        final DateTime bBeginningOfDay = bDate.withTimeAtStartOfDay();

        return Days.daysBetween(aBeginningOfDay, bBeginningOfDay).getDays();
    }

    /**
     * Moves to the locale's first day of the week, keeping the time of day.
     */
    public static DateTime startOfWeekInZone(long time, TimeZone desiredZone) {
        final Calendar cal = Calendar.getInstance(desiredZone);
        cal.setTimeInMillis(time);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        return new DateTime(cal.getTimeInMillis(), DateTimeZone.forTimeZone(desiredZone));
    }

    public static LocalDate startOfWeekDate(LocalDate localDate) {
        return startOfWeek(localDate.toDateTime(LocalTime.MIDNIGHT)).toLocalDate();
    }

    public static DateTime startOfWeek(DateTime dateTime) {
        final TimeZone desiredZone = dateTime.getZone().toTimeZone();

        return DateUtils.startOfWeekInZone(dateTime.getMillis(), desiredZone);
    }

    public static String formatWeekdayShortMillis(long weekdayMillis) {
        return dayOfWeekShortFormatter.print(weekdayMillis);
    }

    public static String formatMonthShort(DateTime iteratedDate) {
        return monthShortFormatter.print(iteratedDate);
    }

    public static String formatMonthLong(LocalDate startMonth) {
        return startMonth.toString(monthLongFormatter);
    }

    public static String formatMonthYear(LocalDate startMonth) {
        return startMonth.toString(monthYearFormatter);
    }

    public static LocalDate startOfMonthDate(LocalDate iteratedDate) {
        return startOfMonth(iteratedDate.toDateTime(LocalTime.MIDNIGHT)).toLocalDate();
    }

    public static LocalDate endOfMonthDate(LocalDate startMonth) {
        return endOfMonth(startMonth.toDateTime(LocalTime.MIDNIGHT)).toLocalDate();
    }

    public static DateTime startOfMonth(DateTime dateTime) {
        // Keeps the time of day; only the day changes.
        return dateTime.withDayOfMonth(1);
    }

    public static DateTime endOfMonth(DateTime dateTime) {
        // Going to the first of next month and back one day handles month length: Feb 2020 gives
        // Feb 29.
        return dateTime.withFieldAdded(DurationFieldType.months(),1)
                       .withDayOfMonth(1)
                       .withFieldAdded(DurationFieldType.days(),-1);
    }

    public static boolean isFuture(DateTime dateTime) {
        return daysBetween(startOfToday(dateTime), dateTime.withTimeAtStartOfDay()) > 0;
    }

    public static boolean isPast(DateTime dateTime) {
        return daysBetween(startOfToday(dateTime), dateTime.withTimeAtStartOfDay()) < 0;
    }

    public static String formatDayWithOrdinalSuffix(DateTime date) {
        final int day = date.getDayOfMonth();
        String ordinal = "";
        // 11, 12 and 13 take "th" although they end in 1, 2 and 3.
        if (day >= 11 && day <= 13) {
            ordinal = "th";
        } else {
            switch (day % 10) {
                case 1:
                    ordinal = "st";
                    break;
                case 2:
                    ordinal = "nd";
                    break;
                case 3:
                    ordinal = "rd";
                    break;
                default:
                    ordinal = "th";
                    break;
            }
        }

        return String.format(Locale.getDefault(), "%d%s", date.getDayOfMonth(), ordinal);
    }

    public static String formatStartOfDayIso(DateTime start) {
        return start.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String formatEndOfDayIso(DateTime start) {
        return endOfDay(start).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    /**
     * The last minute of the day, 23:59, not the last millisecond.
     */
    public static DateTime endOfDay(DateTime dateTime) {
        return dateTime
                .withFieldAdded(DurationFieldType.days(),1)
                .withTimeAtStartOfDay()
                .withFieldAdded(DurationFieldType.minutes(), -1);
    }

    public static String formatMediumDate(LocalDate localDate) {
        return DateTimeFormat.mediumDate().print(localDate);
    }

    public static String formatMediumDateTime(DateTime dateTime) {
        // Prints only the date part of the date-time in the device's default locale.
        return DateTimeFormat.mediumDate().print(dateTime);
    }

    /**
     * Month is zero based (0 to 11), as in Calendar; only values above 11 are rejected.
     */
    public static DateTime createDateTime(int year, int month, int day) {
        // The month is expected to be zero based
        if (month > 11) {
            throw new IllegalStateException("Months are zero based");
        }
        return new DateTime(year, month + 1, day, 0, 0);
    }

    /**
     * Returns null and reports the error when the string does not parse as yyyy-MM-dd.
     */
    public static Calendar parseCalendar(String dateTime) {
        Calendar parsedDate = null;
        try {
            parsedDate = Calendar.getInstance();
            parsedDate.setTime(legacyDateFormat.parse(dateTime));
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Unable to parse date=" + dateTime, e);
            parsedDate = null;
        }
        return parsedDate;
    }

    public static DateTime parseDateOnly(String dateString) {
        return isoDateFormatter.parseDateTime(dateString);
    }

    public static LocalDate parseLocalDate(String dateString) {
        return isoDateFormatter.parseLocalDate(dateString);
    }

    /**
     * A day's adherence can be edited up to today; days in the future can't be.
     */
    public static boolean isEditableDay(DateTime dateTime) {
        return !isFuture(dateTime);
    }

    /**
     * The start of the date's day in its own zone, as a UTC iso string (the form adherence time
     * stamps are stored in).
     */
    public static String getDayStartUtc(DateTime dateTime) {
        return formatUtcIsoTime(dateTime.withTimeAtStartOfDay().getMillis());
    }

    /**
     * The start of the next day in the date's zone, as a UTC iso string: the exclusive end of the
     * day.
     */
    public static String getDayEndUtc(DateTime dateTime) {
        return formatUtcIsoTime(dateTime.withTimeAtStartOfDay().plusDays(1).getMillis());
    }

    /**
     * The last day of the date's week (six days after startOfWeek), keeping the time of day.
     */
    public static DateTime endOfWeek(DateTime dateTime) {
        return startOfWeek(dateTime).withFieldAdded(DurationFieldType.days(), 6);
    }
}
