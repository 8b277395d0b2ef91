package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.Calendar;

/**
 * Turns a recurrence rule into the sentence shown to the user, e.g. "Weekly on Mon, Wed".
 */
public final class EventRecurrenceFormatter {

    private EventRecurrenceFormatter() {
    }

    /**
     * @param displayEnd whether the end of the series (until a date, or a number of times) is
     *                   added to the sentence.
     * @return the sentence, or null for a frequency the calendar does not show.
     */
    public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence, boolean displayEnd) {
        // Empty, so appending it changes nothing when no end is shown.
        String endString = "";
        if (displayEnd) {
            // An until date wins over a count; with neither, or displayEnd false, no end is shown.
            if (!TextUtils.isEmpty(recurrence.until)) {
                final Time until = new Time();
                until.parse(recurrence.until);
                final String date = DateUtils.formatDateTime(context, until.toMillis(false), DateUtils.FORMAT_NUMERIC_DATE);
                endString = r.getString(R.string.recurrence_end_by_date, date);
            } else if (recurrence.count > 0) {
                endString = r.getQuantityString(R.plurals.recurrence_end_by_count, recurrence.count, recurrence.count);
            }
        }

        // An interval of 0 (unset) or 1 both mean every one, so the plurals pick the singular
        // form.
        final int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                return r.getQuantityString(R.plurals.daily, interval, interval) + endString;
            case EventRecurrence.WEEKLY: {
                // Every weekday is said as such rather than listing five days.
                if (recurrence.repeatsOnEveryWeekDay()) {
                    return r.getString(R.string.recurrence_every_weekday) + endString;
                }
                // One day gets its long name, several get their medium names.
                final int dayOfWeekLength = recurrence.bydayCount == 1 ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM;
                final StringBuilder days = new StringBuilder();
                if (recurrence.bydayCount > 0) {
                    for (int i = 0; i < recurrence.bydayCount; i++) {
                        if (i > 0) {
                            days.append(", ");
                        }
                        days.append(dayToString(recurrence.byday[i], dayOfWeekLength));
                    }
                } else if (recurrence.startDate != null) {
                    days.append(dayToString(EventRecurrence.timeDay2Day(recurrence.startDate.weekDay), DateUtils.LENGTH_LONG));
                } else {
                    // No days and no start date: the sentence names no day.
                    return r.getQuantityString(R.plurals.weekly_no_days, interval, interval) + endString;
                }
                return r.getQuantityString(R.plurals.weekly, interval, interval, days.toString()) + endString;
            }
            case EventRecurrence.MONTHLY:
                return r.getString(R.string.recurrence_monthly) + endString;
            case EventRecurrence.YEARLY:
                return r.getString(R.string.recurrence_yearly) + endString;
            default:
                return null;
        }
    }

    /**
     * Name of a day constant of EventRecurrence (SU...SA), in the DateUtils length given
     * (LENGTH_LONG, LENGTH_MEDIUM, ...).
     */
    public static String dayToString(int day, int dayOfWeekLength) {
        // day2TimeDay gives 0 for Sunday and Calendar.SUNDAY is 1, so Monday becomes 1 + 1 = 2,
        // the Calendar number DateUtils expects.
        return DateUtils.getDayOfWeekString(EventRecurrence.day2TimeDay(day) + Calendar.SUNDAY, dayOfWeekLength);
    }
}
