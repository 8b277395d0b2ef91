/*
 * Converts between the server's date strings and locale-aware display text, maps boolean strings
 * to localized words, bolds search matches and orders reminder times. CZFormatter is a single
 * instance that createInstance must build from a Context before getInstance is used. Its six
 * format objects are shared, and parse leaves the input formats set to UTC or to the device zone
 * depending on its flag. For that reason each method sets the time zone on a format right before
 * using it. The outer static helpers need no instance, and both comparators delegate to
 * compareRemindAt.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Formatter {

    private static final String TAG = Formatter.class.getSimpleName();

    public static final class CZFormatter {

        private static CZFormatter    sInstance;
        private static final String TAG = CZFormatter.class.getSimpleName();
        private static       Object   sLock = new Object();

        public static final String DATE_FORMAT = "yyyy-MM-dd";
        /**
         * The trailing Z is a quoted literal, so the pattern itself reads no zone. Callers pass
         * isInputUtc=true to parse so these strings are treated as UTC.
         */
        public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        public static final String SIMPLE_TIME_FORMAT = "HH:mm";
        public static final String TIMEZONE_UTC = "UTC";

        /**
         * Input formats use the fixed server patterns. Output formats follow the device locale and
         * 12/24-hour setting as read when the instance is built.
         */
        private final SimpleDateFormat mInputDateFormat;              // for server requests
        private final SimpleDateFormat mInputDateTimeFormat;          // for server requests
        private final SimpleDateFormat mInputSimpleTimeFormat;        // time in 24hr format
        private final DateFormat       mOutputDateFormat;             // for local device
        private final DateFormat       mOutputMedDateFormat;          // medium format of normal date
        private final DateFormat       mOutputTimeFormat;             // time in device time format


        private CZFormatter(Context context) {
            mOutputDateFormat = android.text.format.DateFormat.getDateFormat(context);
            mOutputTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            mOutputMedDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            mInputDateFormat = new SimpleDateFormat(DATE_FORMAT);
            mInputDateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            mInputSimpleTimeFormat = new SimpleDateFormat(SIMPLE_TIME_FORMAT);
        }

        /**
         * Builds the instance from the application context. Once an instance exists, later calls
         * change nothing.
         */
        public static synchronized void createInstance(Context context) {
            if (sInstance == null) {
                sInstance = new CZFormatter(context.getApplicationContext());
            }
        }

        /**
         * Throws IllegalStateException until createInstance has run.
         */
        public static CZFormatter getInstance() {
            synchronized (sLock) {
                if (sInstance == null) {
                    throw new IllegalStateException("CZFormatter instance was not properly " +
                            "instantiated");
                }
                return sInstance;
            }
        }

        public final SimpleDateFormat getInputSimpleTimeFormat() {
            return mInputSimpleTimeFormat;
        }

        /**
         * Resets the format to the device zone first, because an earlier parseUtc may have left it
         * on UTC. Callers receive the shared object itself.
         */
        public final SimpleDateFormat getInputDateFormat() {
            mInputDateFormat.setTimeZone(TimeZone.getDefault());
            return mInputDateFormat;
        }

        public final DateFormat getOutputDateFormat() {
            mOutputDateFormat.setTimeZone(TimeZone.getDefault());
            return mOutputDateFormat;
        }

        public final SimpleDateFormat getInputDateTimeFormat() {
            mInputDateTimeFormat.setTimeZone(TimeZone.getDefault());
            return mInputDateTimeFormat;
        }

        /**
         * Parses a yyyy-MM-dd string in the device zone and shows it in medium date style. Returns
         * null for null or unparseable input. formatDateToMedDate and formatDateToFullDate produce
         * the same output.
         */
        public final String formatMonthDayYearDate(String formattedString) {
            Date date = parse(mInputDateFormat, false, formattedString);

            String string = null;
            if (date != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                string = mOutputMedDateFormat.format(date);
            }

            return string;
        }

        /**
         * Same parse as above, but the output uses the device's short date format.
         */
        public final String formatDate(String formattedString) {
            Date date = parse(mInputDateFormat, false, formattedString);

            String string = null;
            if (date != null) {
                mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                string = mOutputDateFormat.format(date);
            }

            return string;
        }

        /**
         * Format a date to a medium date format.
         * @param formattedString date string
         * @return date in medium date format.
         */
        public final String formatDateToMedDate(String formattedString) {
            Date date = parse(mInputDateFormat, false, formattedString);

            String string = null;
            if (date != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                string = mOutputMedDateFormat.format(date);
            }

            return string;
        }

        /**
         * Format a date to a medium date format.
         * @param formattedString date string
         * @return date in medium date format.
         */
        public final String formatDateToFullDate(String formattedString) {
            Date date = parse(mInputDateFormat, false, formattedString);

            String string = null;
            if (date != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                string = mOutputMedDateFormat.format(date);
            }

            return string;
        }

        /**
         * A null calendar gives null. The calendar's instant is shown in the device zone, not in
         * the calendar's own zone.
         */
        public final String formatDate(Calendar calendar) {
            String dateString = null;
            if (calendar != null) {
                Date date = calendar.getTime();
                if (date != null) {
                    mOutputDateFormat.setTimeZone(TimeZone.getDefault());
                    dateString = mOutputDateFormat.format(date);
                }
            }

            return dateString;
        }

        /**
         * Writes yyyy-MM-dd in the device zone. Unlike formatDate(Calendar), the calendar must not
         * be null, because getTime is called without a check.
         */
        public final String formatDateForServer(Calendar calendar) {
            String dateString = null;
            Date date = calendar.getTime();

            if (date != null) {
                mInputDateFormat.setTimeZone(TimeZone.getDefault());
                dateString = mInputDateFormat.format(date);
            }

            return dateString;
        }

        /**
         * Input is read as UTC, then shown as a medium date and time. Both parts use the device
         * time zone.
         */
        public final String formatDateTime(String formattedString) {
            Date date = parse(mInputDateTimeFormat, true, formattedString);

            String string = null;
            if (date != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                mOutputTimeFormat.setTimeZone(TimeZone.getDefault());
                string = mOutputMedDateFormat.format(date) + ", " + mOutputTimeFormat
                        .format(date);
            }

            return string;
        }

        /**
         * Reads a full UTC date-time but shows only the date, in the device zone, so the day can
         * differ from the UTC day. For example, 23:30 UTC viewed in a zone two hours ahead shows
         * the next day.
         */
        public final String formatMedDate(String utcString) {
            return formatMedDate(parse(mInputDateTimeFormat, true, utcString));
        }

        public final String formatMedDate(Date date) {
            return formatMedDate(date, TimeZone.getDefault());
        }

        /**
         * Leaves the medium format set to the given zone. The other methods reset it before their
         * own use.
         */
        public final String formatMedDate(Date date, TimeZone timeZone) {
            String string = null;
            if (date != null) {
                mOutputMedDateFormat.setTimeZone(timeZone);
                string = mOutputMedDateFormat.format(date);
            }

            return string;
        }

        public final String formatTime(String utcString) {
            return formatTime(utcString, TimeZone.getDefault());
        }

        /**
         * Reads the date-time as UTC and shows only the time of day in the given zone. For
         * example, 14:00 UTC in a zone one hour behind shows 13:00 in 24-hour style.
         */
        public final String formatTime(String utcString, TimeZone timeZone) {
            Date date = parse(mInputDateTimeFormat, true, utcString);

            String string = null;
            if (date != null) {
                mOutputTimeFormat.setTimeZone(timeZone);
                string = mOutputTimeFormat.format(date);
            }

            return string;
        }

        /**
         * Reads an HH:mm string such as 14:05 and redisplays it in the device time style, for
         * example 2:05 PM on a 12-hour device. Both steps use the device zone so the hour does not
         * shift. Any failure is printed and null is returned.
         */
        public final String formatTimeFrom24H(String time24Hrs) {
            try {
                mInputSimpleTimeFormat.setTimeZone(TimeZone.getDefault());
                Date date = mInputSimpleTimeFormat.parse(time24Hrs);

                if (date != null) {
                    mOutputTimeFormat.setTimeZone(TimeZone.getDefault());
                    return mOutputTimeFormat.format(date);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns the parsed time of day in the device zone, but the date part is not today's
         * date. Returns null on failure.
         */
        public final Date getTimeFrom24H(String time24Hrs) {
            try {
                mInputSimpleTimeFormat.setTimeZone(TimeZone.getDefault());
                return mInputSimpleTimeFormat.parse(time24Hrs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Parses a plain date in the device zone. parseUtc reads the same yyyy-MM-dd pattern as
         * midnight UTC.
         */
        public final Date parse(String formattedString) {
            return parse(mInputDateFormat, false, formattedString);
        }

        public final Date parseUtc(String formattedString) {
            return parse(mInputDateFormat, true, formattedString);
        }

        /**
         * Central parser: sets the given format to UTC or to the device zone, then parses. Null
         * input returns null without touching the format. On a parse failure it reports the input
         * and the pattern (when the format is a SimpleDateFormat) and returns null, so callers
         * only need a null check.
         */
        public final Date parse(DateFormat inputDateFormat, boolean isInputUtc, String formattedString) {
            if (formattedString != null) {
                if (isInputUtc) {
                    inputDateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
                }
                else {
                    inputDateFormat.setTimeZone(TimeZone.getDefault());
                }

                try {
                    return inputDateFormat.parse(formattedString);
                }
                catch (Exception e) {
                    String format = "unknown";
                    if (inputDateFormat instanceof SimpleDateFormat) {
                        format = ((SimpleDateFormat)inputDateFormat).toPattern();
                    }
                    CareDroidBugReport.reportWithException(TAG, formattedString + " not recognized for pattern " + format, e);
                }
            }

            return null;
        }
    }

    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================

    private static final int DEFAULT_SPAN_COLOR = Color.BLACK;

    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    private static final DateTimeFormatter TIME_24H_FORMAT = DateTimeFormat.forPattern("HH:mm");

    /**
     * Maps exactly "true" or "false" (case-sensitive) to the localized words. Any other value,
     * including null, gives null.
     */
    public static String boolValueToString(Context context, String boolValue) {
        String result = null;

        if (Boolean.TRUE.toString().equals(boolValue)) {
            result = context.getResources().getString(R.string.boolean_true);
        }
        else if (Boolean.FALSE.toString().equals(boolValue)) {
            result = context.getResources().getString(R.string.boolean_false);
        }

        return result;
    }

    /**
     * Inverse of boolValueToString: turns the localized words back into "true" or "false", and
     * anything else into null.
     */
    public static String stringToBoolStringValue(Context context, String boolString) {
        String result = null;

        if (context.getResources().getString(R.string.boolean_true).equals(boolString)) {
            result = Boolean.TRUE.toString();
        }
        else if (context.getResources().getString(R.string.boolean_false).equals(boolString)) {
            result = Boolean.FALSE.toString();
        }

        return result;
    }

    /**
     * Apply a bold span to all occurrences of the provided query in the complete string.
     */
    public static SpannableStringBuilder applyBoldSpan(final String query, final String completeString) {
        return applyBoldSpan(query, completeString, DEFAULT_SPAN_COLOR);
    }

    /**
     * Apply a bold span to all occurrences of the provided query in the complete string.
     */
    public static SpannableStringBuilder applyBoldSpan(final String query, final String completeString, int color) {
        // Matching ignores case, but spans are placed on the original text. A null or empty query
        // returns the text unstyled.
        final SpannableStringBuilder spannableString = new SpannableStringBuilder(completeString);

        if (!TextUtils.isEmpty(query)) {
            // Loop through all possible matches in the complete string.
            int startIndex = 0;
            while (true) {
                // The search resumes one character after the last match start, so overlapping
                // matches are found. For example, query "aa" in "aaa" bolds positions 0 to 2 and 1
                // to 3.
                startIndex = completeString.toLowerCase().indexOf(query.toLowerCase(), startIndex);
                int endIndex = startIndex + query.length();

                // Stops when no match is left, or when a match would end past the builder, which
                // can happen if lowercasing changed the string's length.
                if ((startIndex < 0) || (endIndex > spannableString.length())) {
                    break;
                }

                // Apply the style in the spannable string.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Black is the default, so passing Color.BLACK explicitly adds bold only, with no
                // color span.
                if (color != DEFAULT_SPAN_COLOR) {
                    spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                startIndex += 1;
            }
        }

        return spannableString;
    }

    /**
     * Both strings are read as HH:mm on the same base day, so the result orders times of day. For
     * example, "08:15" against "14:00" is negative. Any parse failure gives -1, whichever side
     * failed.
     */
    public static int compareRemindAt(String remindAtA, String remindAtB) {
        int result = -1;
        try{
            DateTime time1 = TIME_24H_FORMAT.parseDateTime(remindAtA);
            DateTime time2 = TIME_24H_FORMAT.parseDateTime(remindAtB);

            result = time1.compareTo(time2);
        }
        catch (Exception e) {
            // Do nothing
        }

        return result;
    }

    /**
     * Orders reminder entries by their remindAt time of day and ignores the State value.
     */
    public static class TimeComparator implements Comparator<Map.Entry<? extends Reminder, State>> {
        @Override
        public int compare(Map.Entry<? extends Reminder, State> lhs, Map.Entry<? extends Reminder, State> rhs) {
            return compareRemindAt(lhs.getKey().getRemindAt(), rhs.getKey().getRemindAt());
        }
    }

    public static class TimeComparatorString implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return compareRemindAt(lhs, rhs);
        }
    }
}
