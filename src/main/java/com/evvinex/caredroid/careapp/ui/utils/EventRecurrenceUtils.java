package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class EventRecurrenceUtils {

    public static final String TAG = EventRecurrenceUtils.class.getSimpleName();

    private static ArrayList<String> FORMAT_CONSTANTS = null;

    /**
     * @param   rrule   RRULE compliant rule
     *
     * @return RecurrenceRule parsed from provided RRULE
     */
    public static EventRecurrence parseRRule(String rrule) {
        return parseRRule(new EventRecurrence(), rrule);
    }

    /**
     * @param   recurrenceRule   {@link EventRecurrence}'s RecurrenceRule will hold result of parse operation
     * @param   rrule               RRULE compliant rule
     *
     * @return RecurrenceRule as in provided recurrenceRule argument with parse's result or default rule
     */
    public static EventRecurrence parseRRule(EventRecurrence recurrenceRule, String rrule) {
        // Any parse failure is reported and replaced by a plain daily rule, so callers always get
        // a usable recurrence.
        try {
            recurrenceRule.parse(rrule);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to parse event recurrence (rrule=" + rrule + ")", e);
            recurrenceRule.parse("FREQ=DAILY");
        }
        return recurrenceRule;
    }

    /**
     * @param   context     Android context
     * @param   rrule RRULE compliant rule
     *
     * @return  RecurrenceRule human readable, or null when it can't be shown
     */
    public static String formatRRule(Context context, String rrule) {
        return formatRRule(context, parseRRule(rrule));
    }

    /**
     * @param   context     Android context
     * @param   recurrence  A RRULE object
     *
     * @return  RecurrenceRule human readable, or null when it can't be shown
     */
    public static String formatRRule(Context context, EventRecurrence recurrence) {

        String repeatString = getRepeatString(context.getResources(), recurrence);

        if (repeatString == null) {
            // the custom label is looked up but not returned
            context.getString(R.string.module_calendar_edit_custom);
        } else if (!RecurrencePickerDialog.canHandleRecurrenceRule(recurrence)) {
            // rules the picker cannot handle are not shown
            repeatString = null;
        }

        return repeatString;
    }

    /**
     * @param   context     Android context
     * @return  the list containing all the RecurrenceRule constants
     */
    public static List<String> getRecurrenceConstants(Context context) {
        // The list is built once and cached statically. Later calls return the same list, even if
        // a context with another locale is passed.
        if (FORMAT_CONSTANTS == null) {
            FORMAT_CONSTANTS = new ArrayList<String>();
            FORMAT_CONSTANTS.add(context.getResources().getString(R.string.module_daily));

            // For each weekday, adds the style-20 and style-10 names used by the formatter, framed
            // by the daily and every-n-days labels.
            int days[] = EventRecurrence.DAYS;
            for (int day : days) {
                FORMAT_CONSTANTS.add(EventRecurrenceFormatter.dayToString(day, 20));
                FORMAT_CONSTANTS.add(EventRecurrenceFormatter.dayToString(day, 10));
            }
            FORMAT_CONSTANTS.add(context.getResources().getString(R.string.module_calendar_recurrence_every_n_days));
        }
        return FORMAT_CONSTANTS;
    }

    /**
     * @return The repeat string for daily and weekly rules, or null otherwise.
     */
    private static String getRepeatString(Resources resources, EventRecurrence event) {
        String repeatString = null;
        // An interval of 0 or 1 is treated as 1 so the plural form stays valid.
        int interval = event.interval > 1 ? event.interval : 1;

        switch (event.freq) {
            case EventRecurrence.DAILY:
                repeatString = resources.getQuantityString(R.plurals.daily, interval, interval);
                break;

            case EventRecurrence.WEEKLY: {
                int style = 20;
                // Style 10 is used for a single day and 20 for several, joined with ", " (for
                // example two days become "A, B").
                if (event.bydayCount == 1) {
                    style = 10;
                }

                StringBuilder dayListBuilder = new StringBuilder();
                if (event.bydayCount > 0) {
                    int last = event.bydayCount - 1;
                    int count = 0;
                    while (count < last) {
                        dayListBuilder.append(EventRecurrenceFormatter.dayToString(event.byday[count], style));
                        dayListBuilder.append(", ");
                        ++count;
                    }
                    dayListBuilder.append(EventRecurrenceFormatter.dayToString(event.byday[last], style));
                    repeatString = dayListBuilder.toString();
                } else if (event.startDate != null) {
                    repeatString = EventRecurrenceFormatter.dayToString(EventRecurrence.timeDay2Day(event.startDate.weekDay), 10);
                }
            }
            break;
        }
        return repeatString;
    }
}
