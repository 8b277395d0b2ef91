/*
 * Shows a platform DatePicker inside an AlertDialog and reports the chosen date, or a clear
 * request, to a listener. The date, year range, first day of week and clear-button flag live in
 * fields set by newInstance and the setters, are written to the bundle in onSaveInstanceState and
 * read back in onCreate when the fragment is recreated. onCreateDialog builds the picker from
 * those fields, and onClick reads the picker to call the listener. The listener is not kept in the
 * bundle, so a recreated dialog reports nothing until setOnDateSetListener is called again.
 */
package com.evvinex.caredroid.pods.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import java.util.Calendar;

/**
 * Dialog to pick a date (year, month from 0, day of month), with an optional button that clears it.
 */
public class DatePickerDialog extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Bundle keys for the state saved in onSaveInstanceState and restored in onCreate.
     */
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_FIRST_DAY_OF_WEEK = "week_start";
    private static final String KEY_YEAR_START = "year_start";
    private static final String KEY_YEAR_END = "year_end";
    private static final String KEY_CLEAR_VISIBLE = "clear_visible";

    /**
     * Told of the picked date, or that the date was cleared.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);

        void onDateCleared();
    }

    private OnDateSetListener mListener;
    /**
     * Created in onCreateDialog; null before that, and onSaveInstanceState then saves the fields
     * as they are.
     */
    private DatePicker mDatePicker;

    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Defaults to the first day of the week of the default locale; setFirstDayOfWeek or a restored
     * state replaces it.
     */
    private int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private boolean mClearButtonVisible;

    public DatePickerDialog() {
    }

    /**
     * monthOfYear counts from 0, as in Calendar, so 0 is January and 11 is December.
     */
    public static DatePickerDialog newInstance(final OnDateSetListener listener, final int year, final int monthOfYear, final int dayOfMonth) {
        final DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    public void setOnDateSetListener(final OnDateSetListener listener) {
        mListener = listener;
    }

    public void setFirstDayOfWeek(final int calendarDay) {
        // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7; values outside 1 to 7 throw.
        if (calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Value must be between Calendar.SUNDAY and Calendar.SATURDAY");
        }
        mFirstDayOfWeek = calendarDay;
    }

    public void setYearRange(final int minYear, final int maxYear) {
        // Equal years are allowed and limit the picker to that single year.
        if (maxYear < minYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    public void setClearButtonVisibility(final boolean visible) {
        mClearButtonVisible = visible;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; the restored values replace those given to newInstance and the
        // setters.
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(KEY_YEAR);
            mMonth = savedInstanceState.getInt(KEY_MONTH);
            mDay = savedInstanceState.getInt(KEY_DAY);
            mFirstDayOfWeek = savedInstanceState.getInt(KEY_FIRST_DAY_OF_WEEK);
            mMinYear = savedInstanceState.getInt(KEY_YEAR_START);
            mMaxYear = savedInstanceState.getInt(KEY_YEAR_END);
            mClearButtonVisible = savedInstanceState.getBoolean(KEY_CLEAR_VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reading the picker first keeps the date the user has picked but not yet confirmed across
        // recreation.
        if (mDatePicker != null) {
            mYear = mDatePicker.getYear();
            mMonth = mDatePicker.getMonth();
            mDay = mDatePicker.getDayOfMonth();
        }
        outState.putInt(KEY_YEAR, mYear);
        outState.putInt(KEY_MONTH, mMonth);
        outState.putInt(KEY_DAY, mDay);
        outState.putInt(KEY_FIRST_DAY_OF_WEEK, mFirstDayOfWeek);
        outState.putInt(KEY_YEAR_START, mMinYear);
        outState.putInt(KEY_YEAR_END, mMaxYear);
        outState.putBoolean(KEY_CLEAR_VISIBLE, mClearButtonVisible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mDatePicker = new DatePicker(getActivity());
        final Calendar min = Calendar.getInstance();
        // clear() zeroes the time fields, so min is midnight on 1 January of mMinYear and max is
        // midnight at the start of 31 December of mMaxYear.
        min.clear();
        min.set(mMinYear, Calendar.JANUARY, 1);
        final Calendar max = Calendar.getInstance();
        max.clear();
        max.set(mMaxYear, Calendar.DECEMBER, 31);
        mDatePicker.setMinDate(min.getTimeInMillis());
        mDatePicker.setMaxDate(max.getTimeInMillis());
        mDatePicker.setFirstDayOfWeek(mFirstDayOfWeek);
        // The date is set after the limits, once the range is in place.
        mDatePicker.updateDate(mYear, mMonth, mDay);

        // Cancel has no listener, so it only dismisses the dialog and the listener hears nothing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(mDatePicker)
                .setPositiveButton(R.string.date_time_picker_done, this)
                .setNegativeButton(android.R.string.cancel, null);
        if (mClearButtonVisible) {
            builder.setNeutralButton(R.string.date_time_picker_clear, this);
        }
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (mListener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Clearing focus first lets a value still being typed into the picker be taken before
            // its fields are read.
            mDatePicker.clearFocus();
            mListener.onDateSet(this, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            mListener.onDateCleared();
        }
    }
}
