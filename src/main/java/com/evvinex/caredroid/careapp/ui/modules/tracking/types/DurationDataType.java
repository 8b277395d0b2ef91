/*
 * Base for measurements whose value is a count of seconds. Values are shown as hours and minutes,
 * or as seconds alone when the count is under a minute. formatSeconds builds localized text from
 * plural resources, while getFormattedValue builds compact "h", "m" and "s" text. Both drop
 * leftover seconds once a minute or more is present. Subclasses supply a duration input fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;

public abstract class DurationDataType extends DataType {
    public static String formatSeconds(Resources resources, long seconds) {
        // Example: 3725 seconds gives 62 minutes, which is 1 hour and 2 remaining minutes, plus 5
        // seconds; the result shows only the hours and minutes.
        final int minutes = (int) (seconds / 60);
        final int hours = minutes / 60;
        final int remainingMinutes = minutes % 60;
        final int remainingSeconds = (int) seconds % 60;

        // All three strings are built although at most two are used; getQuantityString picks the
        // plural form from the count.
        final String hStr = resources.getQuantityString(R.plurals.module_tracking_measurement_time_h, hours,
                hours);
        final String mStr = resources.getQuantityString(R.plurals.module_tracking_measurement_time_m, remainingMinutes,
                remainingMinutes);
        final String sStr = resources.getQuantityString(R.plurals.module_tracking_measurement_time_s, remainingSeconds,
                remainingSeconds);

        String timeFormat;
        // Seconds are shown only when both hours and minutes are zero: 45 gives the seconds text,
        // and 3600 gives the hours text alone.
        if (0 != hours || 0 != remainingMinutes) {
            if (0 == hours) {
                timeFormat = mStr;
            } else if (0 == remainingMinutes) {
                timeFormat = hStr;
            } else {
                timeFormat = hStr + " " + mStr;
            }
        } else {
            timeFormat = sStr;
        }

        return timeFormat;
    }

    @Override
    public abstract Class<? extends DurationMeasurementFragment> getFragmentClass();

    @Override
    public String getFormattedValue(float value) {
        // The float is truncated to whole seconds: 90.7 becomes 90 and gives "1m", 7200 gives
        // "2h", and 5400 gives "1h 30m".
        final long time = (long) value;
        final int minutes = (int) (time / 60);
        final int hours = minutes / 60;
        final int remainingMinutes = minutes % 60;
        final int remainingSeconds = (int) time % 60;
        String formattedTime;
        if (0 == hours && 0 == remainingMinutes) {
            formattedTime = remainingSeconds + "s";
        } else {
            if (0 == hours) {
                formattedTime = remainingMinutes + "m";
            } else {
                if (0 == remainingMinutes) {
                    formattedTime = hours + "h";
                } else {
                    formattedTime = hours + "h " + remainingMinutes + "m";
                }
            }
        }

        return formattedTime;
    }
}
