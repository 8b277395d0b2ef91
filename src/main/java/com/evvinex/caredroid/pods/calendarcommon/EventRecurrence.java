/*
 * Holds one recurrence rule as plain public fields: parse splits the text on ';' into NAME=value
 * parts, checks each value and fills the matching field and its count, and toString writes the
 * fields back in a fixed order. A parse clears every field except startDate through reset before
 * reading, and fields are filled part by part. The day constants, their names and the Calendar map
 * are three parallel tables indexed Sunday first, and the static converters translate between
 * them. equals compares the fields and hashCode hashes a subset of them.
 */
package com.evvinex.caredroid.pods.calendarcommon;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A recurrence rule (the RRULE of RFC 5545), e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE": parsed by
 * {@link #parse(String)}, written back by {@link #toString()}.
 */
public class EventRecurrence {

    /**
     * Frequencies, numbered so that each is its own index in FREQ_NAMES; freq is 0 until a rule
     * sets it.
     */
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * Each day is a different single bit, doubling from SU to SA; code compares them by value.
     */
    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /**
     * The days of the week, Sunday first.
     */
    public static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};

    /**
     * Parallel to DAYS: DAY_NAMES[i] names DAYS[i]; FREQ_NAMES has a null at 0 so that index
     * equals the frequency constant.
     */
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    /**
     * Day of the week constant to its {@link Calendar} day (Calendar.SUNDAY...).
     */
    public static final HashMap<Integer, Integer> REC_CALENDAR_MATCH = new HashMap<>();

    static {
        // Calendar.SUNDAY is 1, so DAYS[i] maps to i + 1: SU to 1, MO to 2, up to SA to 7.
        for (int i = 0; i < DAYS.length; i++) {
            REC_CALENDAR_MATCH.put(DAYS[i], Calendar.SUNDAY + i);
        }
    }

    /**
     * The rule's start, kept by reference; parse and reset leave it alone, and of this code only
     * equals reads it.
     */
    public Time startDate;
    /**
     * One of SECONDLY to YEARLY after a successful parse; 0 means unset, and toString then writes
     * an empty FREQ value.
     */
    public int freq;
    /**
     * Kept as the raw text after UNTIL=, with no check of its form.
     */
    public String until;
    /**
     * 0 means no count or interval; parse turns negatives into 0 and toString omits both when 0.
     */
    public int count;
    public int interval;
    /**
     * MO is the default both here and in reset, and toString omits WKST when it is MO.
     */
    public int wkst = MO;

    /** Days of the week, with their ordinal in bydayNum (0 for every such day, -1 for the last...). */
    public int[] byday;
    /**
     * Parallel to byday: bydayNum[i] is the ordinal of byday[i]; bydayCount gives how many entries
     * are in use.
     */
    public int[] bydayNum;
    public int bydayCount;

    /**
     * Each list is paired with a count that parse sets to the array's length; readers use only the
     * first count entries, and a count of 0 with a null array means the part is absent.
     */
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] byyearday;
    public int byyeardayCount;
    public int[] byweekno;
    public int byweeknoCount;
    public int[] bymonth;
    public int bymonthCount;
    public int[] bysetpos;
    public int bysetposCount;

    /**
     * Thrown for a rule that does not follow RFC 5545.
     */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(final String s) {
            super(s);
        }
    }

    public void setStartDate(final Time date) {
        startDate = date;
    }

    /**
     * @param timeDay a day of {@link Time#weekDay} (0 is Sunday).
     * @return the day constant (SU...SA).
     */
    public static int timeDay2Day(final int timeDay) {
        // Only 0 to 6 are accepted; anything else throws rather than indexing DAYS out of bounds.
        if (timeDay < 0 || timeDay > 6) {
            throw new IllegalArgumentException("bad day of week: " + timeDay);
        }
        return DAYS[timeDay];
    }

    /**
     * @return the {@link Time#weekDay} (0 is Sunday) of a day constant.
     */
    public static int day2TimeDay(final int day) {
        // The index in DAYS is the Time weekday: MO is at 1, so day2TimeDay(MO) is 1.
        return indexOfDay(day);
    }

    /**
     * @return the {@link Calendar} day of a day constant.
     */
    public static int day2CalendarDay(final int day) {
        // Unboxes the map value, so a day that is not one of the constants ends in a
        // NullPointerException.
        return REC_CALENDAR_MATCH.get(day);
    }

    /**
     * @return the day constant of a {@link Calendar} day.
     */
    public static int calendarDay2Day(final int calendarDay) {
        // Calendar.MONDAY is 2, so 2 - 1 = 1 gives DAYS[1], MO; a value outside 1 to 7 throws
        // through timeDay2Day.
        return timeDay2Day(calendarDay - Calendar.SUNDAY);
    }

    private static int indexOfDay(final int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad day argument: " + day);
    }

    /**
     * Puts every rule field back to its default so nothing from a previous parse survives;
     * startDate is left as it is.
     */
    private void reset() {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = MO;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
        byyearday = null;
        byyeardayCount = 0;
        byweekno = null;
        byweeknoCount = 0;
        bymonth = null;
        bymonthCount = 0;
        bysetpos = null;
        bysetposCount = 0;
    }

    /**
     * Parses a rule; the previous values are cleared first.
     *
     * @throws InvalidFormatException if the rule has no FREQ, an unknown or repeated part, or a bad value.
     */
    public void parse(final String recur) {
        // reset runs before the null check, so even a rejected rule leaves the fields cleared; on
        // a later error, parts already read stay set.
        reset();
        if (recur == null) {
            throw new InvalidFormatException("null rule");
        }
        String rule = recur.trim();
        // The prefix is matched case-insensitively, and 6 is the length of "RRULE:".
        if (rule.toUpperCase(Locale.US).startsWith("RRULE:")) {
            rule = rule.substring(6);
        }
        final java.util.HashSet<String> seen = new java.util.HashSet<>();
        // Empty parts, as between ";;", are skipped instead of failing.
        for (String part : rule.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            final int eq = part.indexOf('=');
            // eq of -1 means no '=', eq of 0 means no name, and '=' as the last character means no
            // value: "FREQ=" throws.
            if (eq <= 0 || eq == part.length() - 1) {
                throw new InvalidFormatException("Missing LHS or RHS in " + part);
            }
            // Names are upper-cased before the duplicate check, so "freq=DAILY;FREQ=WEEKLY" is
            // rejected as FREQ given twice.
            final String lhs = part.substring(0, eq).toUpperCase(Locale.US);
            final String rhs = part.substring(eq + 1);
            if (!seen.add(lhs)) {
                throw new InvalidFormatException("Part " + lhs + " was specified twice");
            }
            switch (lhs) {
                case "FREQ":
                    freq = parseFreq(rhs);
                    break;
                case "UNTIL":
                    until = rhs;
                    break;
                case "COUNT":
                    // Any int is read, and a negative one becomes 0, the same as no COUNT.
                    count = parseInt(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (count < 0) {
                        // A negative count is read as no count at all.
                        count = 0;
                    }
                    break;
                case "INTERVAL":
                    interval = parseInt(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (interval < 0) {
                        interval = 0;
                    }
                    break;
                case "WKST":
                    // Upper-cased first because parseDay matches names exactly.
                    wkst = parseDay(rhs.toUpperCase(Locale.US));
                    break;
                case "BYDAY":
                    parseByDay(rhs.toUpperCase(Locale.US));
                    break;
                case "BYMONTHDAY":
                    // The ranges are inclusive and checked per item, so BYMONTH=13 or
                    // BYMONTHDAY=32 throws.
                    bymonthday = parseIntList(rhs, -31, 31);
                    bymonthdayCount = bymonthday.length;
                    break;
                case "BYYEARDAY":
                    byyearday = parseIntList(rhs, -366, 366);
                    byyeardayCount = byyearday.length;
                    break;
                case "BYWEEKNO":
                    byweekno = parseIntList(rhs, -53, 53);
                    byweeknoCount = byweekno.length;
                    break;
                case "BYMONTH":
                    bymonth = parseIntList(rhs, 1, 12);
                    bymonthCount = bymonth.length;
                    break;
                case "BYSETPOS":
                    bysetpos = parseIntList(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    bysetposCount = bysetpos.length;
                    break;
                // Values are checked against 0 to 60 and then dropped, so these parts are not in
                // toString's output.
                case "BYSECOND":
                case "BYMINUTE":
                case "BYHOUR":
                    // Accepted, but times of day are not kept by this app.
                    parseIntList(rhs, 0, 60);
                    break;
                default:
                    throw new InvalidFormatException("Couldn't find parser for " + lhs);
            }
        }
        // Checked after the loop so FREQ may appear anywhere in the rule.
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
    }

    private static int parseFreq(final String s) {
        // Starts at 1 to skip the null slot; matching ignores case, so "weekly" gives 5.
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        throw new InvalidFormatException("Invalid FREQ value: " + s);
    }

    private static int parseDay(final String s) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(s)) {
                return DAYS[i];
            }
        }
        throw new InvalidFormatException("Invalid day: " + s);
    }

    /**
     * A leading '+' is dropped before Integer.parseInt, so "+3" gives 3; an empty or non-numeric
     * string and a value outside the inclusive min to max both throw InvalidFormatException.
     */
    private static int parseInt(final String s, final int min, final int max) {
        final int value;
        try {
            value = Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + s);
        }
        if (value < min || value > max) {
            throw new InvalidFormatException("Integer value out of range: " + s);
        }
        return value;
    }

    /**
     * "1,15" gives {1, 15}; an empty item, as in "1,,2", fails in parseInt.
     */
    private static int[] parseIntList(final String s, final int min, final int max) {
        final String[] parts = s.split(",");
        final int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseInt(parts[i], min, max);
        }
        return values;
    }

    /**
     * Each item is an optional signed ordinal followed by a two-letter day: "-1FR" gives ordinal
     * -1 and FR, "MO" gives ordinal 0, meaning every Monday.
     */
    private void parseByDay(final String s) {
        final String[] parts = s.split(",");
        byday = new int[parts.length];
        bydayNum = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];
            if (part.length() < 2) {
                throw new InvalidFormatException("Invalid BYDAY value: " + part);
            }
            // Everything before the last two characters is the ordinal text, so "+2MO" gives "+2".
            final String num = part.substring(0, part.length() - 2);
            bydayNum[i] = num.isEmpty() ? 0 : parseInt(num, -53, 53);
            // An explicit zero such as "0MO" is rejected, since 0 is kept to mean no ordinal.
            if (!num.isEmpty() && bydayNum[i] == 0) {
                throw new InvalidFormatException("Bad BYDAY value: " + part);
            }
            byday[i] = parseDay(part.substring(part.length() - 2));
        }
        bydayCount = parts.length;
    }

    /**
     * @return the two letter name of a day constant (MO...).
     */
    public static String day2String(final int day) {
        // Throws for a value that is not a day constant, through indexOfDay.
        return DAY_NAMES[indexOfDay(day)];
    }

    private static void appendList(final StringBuilder s, final String name, final int[] values, final int count) {
        // A count of 0 writes nothing, so the list may then be null.
        if (count > 0) {
            s.append(';').append(name).append('=');
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(values[i]);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        // Parts are written in a fixed order, FREQ first, whatever order they were parsed in.
        s.append("FREQ=").append(freq > 0 && freq < FREQ_NAMES.length ? FREQ_NAMES[freq] : "");
        if (!TextUtils.isEmpty(until)) {
            s.append(";UNTIL=").append(until);
        }
        // Zero values are left out, so a parsed "COUNT=-5" comes back with no COUNT.
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != MO) {
            s.append(";WKST=").append(day2String(wkst));
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                // Ordinals are written without a '+': "+2MO" comes back as "2MO".
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(day2String(byday[i]));
            }
        }
        appendList(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendList(s, "BYYEARDAY", byyearday, byyeardayCount);
        appendList(s, "BYWEEKNO", byweekno, byweeknoCount);
        appendList(s, "BYMONTH", bymonth, bymonthCount);
        appendList(s, "BYSETPOS", bysetpos, bysetposCount);
        return s.toString();
    }

    /**
     * @return true if the rule repeats on every weekday, Monday to Friday, and nothing else.
     */
    public boolean repeatsOnEveryWeekDay() {
        // True only for WEEKLY with exactly five BYDAY entries, none of them SU or SA and none
        // with an ordinal.
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        for (int i = 0; i < bydayCount; i++) {
            if (byday[i] == SU || byday[i] == SA || (bydayNum != null && bydayNum[i] != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only the first count entries, so with both counts 0 the arrays are not read and may
     * be null.
     */
    private static boolean sameList(final int[] a, final int aCount, final int[] b, final int bCount) {
        if (aCount != bCount) {
            return false;
        }
        for (int i = 0; i < aCount; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventRecurrence)) {
            return false;
        }
        final EventRecurrence other = (EventRecurrence) obj;
        // Start dates match when both are null or Time.compare finds them equal; every rule field
        // and list is then compared.
        return (startDate == null ? other.startDate == null
                : other.startDate != null && Time.compare(startDate, other.startDate) == 0)
                && freq == other.freq
                && TextUtils.equals(until, other.until)
                && count == other.count
                && interval == other.interval
                && wkst == other.wkst
                && sameList(byday, bydayCount, other.byday, other.bydayCount)
                && sameList(bydayNum, bydayCount, other.bydayNum, other.bydayCount)
                && sameList(bymonthday, bymonthdayCount, other.bymonthday, other.bymonthdayCount)
                && sameList(byyearday, byyeardayCount, other.byyearday, other.byyeardayCount)
                && sameList(byweekno, byweeknoCount, other.byweekno, other.byweeknoCount)
                && sameList(bymonth, bymonthCount, other.bymonth, other.bymonthCount)
                && sameList(bysetpos, bysetposCount, other.bysetpos, other.bysetposCount);
    }

    /**
     * Arrays are cut to their counts before hashing, so entries past the count do not change the
     * hash, matching how sameList ignores them.
     */
    @Override
    public int hashCode() {
        // startDate is left out: Time is mutable, and equal rules share a hash whatever their start.
        return Arrays.hashCode(new Object[]{freq, until, count, interval, wkst,
                byday != null ? Arrays.hashCode(Arrays.copyOf(byday, bydayCount)) : 0,
                bymonthday != null ? Arrays.hashCode(Arrays.copyOf(bymonthday, bymonthdayCount)) : 0,
                bymonth != null ? Arrays.hashCode(Arrays.copyOf(bymonth, bymonthCount)) : 0});
    }
}
