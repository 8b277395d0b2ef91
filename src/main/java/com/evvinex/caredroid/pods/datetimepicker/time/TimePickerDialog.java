/*
 * Shows a RadialPickerLayout in an AlertDialog with Done and Cancel buttons and hands the dialed
 * hour and minute to an OnTimeSetListener when Done is pressed. newInstance puts the listener and
 * starting time into fields. onCreate overwrites the time fields from a saved bundle, and
 * onSaveInstanceState first copies the dial's current time back into them, so a recreated dialog
 * shows what the user had dialed. The listener is not put in the bundle, so after recreation it
 * has to be set again through setOnTimeSetListener.
 */
package com.evvinex.caredroid.pods.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Dialog to pick a time of day on a {@link RadialPickerLayout}.
 */
public class TimePickerDialog extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Keys of the saved-state bundle; onCreate must read with the same keys that
     * onSaveInstanceState writes.
     */
    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    /**
     * Told of the picked time.
     */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private RadialPickerLayout mTimePicker;
    private int mInitialHourOfDay;
    private int mInitialMinute;
    private boolean mIs24HourMode;

    /**
     * The framework recreates fragments through this no-argument constructor, so all state comes
     * back from the saved bundle and never from newInstance.
     */
    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(final OnTimeSetListener listener, final int hourOfDay, final int minute, final boolean is24HourMode) {
        final TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mInitialHourOfDay = hourOfDay;
        dialog.mInitialMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    public void setOnTimeSetListener(final OnTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the values from newInstance stay.
        if (savedInstanceState != null) {
            mInitialHourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            mInitialMinute = savedInstanceState.getInt(KEY_MINUTE);
            mIs24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTimePicker is null until onCreateDialog has run; the initial values are then saved
        // unchanged.
        if (mTimePicker != null) {
            mInitialHourOfDay = mTimePicker.getHours();
            mInitialMinute = mTimePicker.getMinutes();
        }
        outState.putInt(KEY_HOUR_OF_DAY, mInitialHourOfDay);
        outState.putInt(KEY_MINUTE, mInitialMinute);
        outState.putBoolean(KEY_IS_24_HOUR_VIEW, mIs24HourMode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mTimePicker = new RadialPickerLayout(getActivity());
        mTimePicker.initialize(mInitialHourOfDay, mInitialMinute, mIs24HourMode);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mTimePicker)
                .setPositiveButton(R.string.date_time_picker_done, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Cancel was given a null listener, so only the positive button should arrive here;
        // without a listener the picked time is dropped.
        if (which == DialogInterface.BUTTON_POSITIVE && mListener != null) {
            mListener.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
        }
    }
}
