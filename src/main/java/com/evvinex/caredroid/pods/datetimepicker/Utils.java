package com.evvinex.caredroid.pods.datetimepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers of the date and time pickers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the first day of the week of the user's locale, as a {@link Calendar} day (Calendar.SUNDAY...).
     */
    public static int getFirstDayOfWeekAsCalendar(final Context context) {
        final Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the default locale when the configuration has none. The result is in
        // Calendar.SUNDAY to Calendar.SATURDAY.
        return Calendar.getInstance(locale != null ? locale : Locale.getDefault()).getFirstDayOfWeek();
    }
}
