/*
 * A button that shows a time of day and, when clicked, opens a TimePickerDialog seeded with that
 * time; the chosen hour and minute go back through setLocalTime, which also refreshes the button
 * text. The 12- or 24-hour format follows the device setting, read once at construction.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

public class TimePickerView extends AppCompatButton {

    TimePickerDialog mTimePickerDialog;
    LocalTime mLocalTime;
    boolean mIs24HourFormat;

    /**
     * Constructors
     */
    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerButtonStyle);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Must come before setLocalTime, which reads it to pick the formatter; a later change of
        // the system setting is not picked up.
        mIs24HourFormat = DateFormat.is24HourFormat(getContext());
        setLocalTime(LocalTime.now());
        setOnClickListener(new OnClickListener() {
                               @Override
                               public void onClick(final View v) {
                                   // Dismissing any earlier dialog keeps only one open per button.
                                   if (mTimePickerDialog != null) {
                                       mTimePickerDialog.dismiss();
                                       mTimePickerDialog = null;
                                   }
                                   mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                                       @Override
                                       public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                           // Only hour and minute are replaced; seconds and
                                           // milliseconds carry over, e.g. an initial 09:30:27.123
                                           // picked as 14:05 becomes 14:05:27.123.
                                           setLocalTime(mLocalTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute));
                                       }
                                   }, mLocalTime.get(DateTimeFieldType.hourOfDay()), mLocalTime.get(DateTimeFieldType.minuteOfHour()), mIs24HourFormat);
                                   mTimePickerDialog.show();
                               }
                           }
        );
    }

    public LocalTime getLocalTime() {
        return mLocalTime;
    }

    public void setLocalTime(LocalTime localTime) {
        mLocalTime = localTime;
        if (mIs24HourFormat) {
            setText(DateUtils.formatHourMinute(mLocalTime));
        } else {
            setText(DateUtils.formatTime12Hour(mLocalTime));
        }
    }
}
