package com.evvinex.caredroid.pods.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock face of the time picker: hours then minutes are picked on a dial, in 12 or 24 hour mode.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(final Context context) {
        this(context, null);
    }

    public RadialPickerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTimePicker = new TimePicker(context);
        // The dial is a platform TimePicker, sized to its content inside this layout.
        addView(mTimePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows this time on the dial.
     */
    public void initialize(final int hourOfDay, final int minute, final boolean is24HourMode) {
        // The mode is set before the time, so the hour is shown in the right format.
        mTimePicker.setIs24HourView(is24HourMode);
        setTime(hourOfDay, minute);
    }

    public void setTime(final int hourOfDay, final int minute) {
        // setHour always takes 0 to 23, whatever the mode. setHour and setMinute need API level
        // 23.
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }

    /**
     * @return the hour of day, 0 to 23.
     */
    public int getHours() {
        return mTimePicker.getHour();
    }

    public int getMinutes() {
        return mTimePicker.getMinute();
    }

    public boolean is24HourMode() {
        return mTimePicker.is24HourView();
    }
}
