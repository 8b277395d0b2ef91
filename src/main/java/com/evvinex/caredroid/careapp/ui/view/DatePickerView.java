/*
 * Shows a date as the text of a field and lets the user choose or clear it through a
 * DatePickerDialog. A tap, click or long press calls showDialog, whose OK and clear buttons come
 * back through onClick(DialogInterface, int), which sets the date, refreshes the text through
 * update and notifies the registered listeners. A single Calendar holds the date, and a fixed
 * sentinel time in it means no date is set, so every getter returns null in that case. The date is
 * also saved and restored with the view's instance state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter;
import com.evvinex.caredroid.careapp.ui.utils.SimpleSingleTapConfirmation;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.joda.time.LocalDate;

public class DatePickerView extends FloatingHintEditText implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnClickListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = DatePickerView.class.getSimpleName();

    /**
     * Static, so one lock is shared by the listener sets of every instance.
     */
    private static final Object sLock = new Object();
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is not fixed.
     */
    private final HashSet<DatePickerActionListener> mListeners = new HashSet<DatePickerActionListener>();


    /**
     * Sentinel meaning no date is set; any date whose milliseconds equal this value is also read
     * as unset.
     */
    private static final long sInvalidTime = 3605000L;      //00:00:05 1970 or 01:00:05 1970

    /**
     * Non-null after init; holds either the chosen date or the sentinel.
     */
    private Calendar mDate;
    private String mDateDefaultValue;
    private boolean mShowClearButton;
    private GestureDetector mGestureDetector;
    /**
     * Only gives the dialog its starting date when no date is set; it is never shown as text or
     * returned by the getters.
     */
    private Calendar mDefaultDate;

    /**
     * XML contructor
     *
     * @param context
     * @param attrs
     */
    public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Code Constructor
     *
     * @param context
     */
    public DatePickerView(Context context) {
        // Chains to the two-argument constructor, which uses R.attr.spinnerButtonStyle as the
        // default style attribute.
        this(context, null);
    }

    /**
     * XML Constructor
     *
     * @param context
     * @param attrs
     */
    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerButtonStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attributes are read from the CZDatePickerView styleable, with defStyle supplying the
        // defaults.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CZDatePickerView, defStyle, 0);
        mDate = Calendar.getInstance();
        // datePickerDefaultCurrent: when it is false the view starts with no date, otherwise it starts at
        // the current time.
        boolean defaultSetCurrent = a.getBoolean(R.styleable.CZDatePickerView_datePickerDefaultCurrent, false);
        if (!defaultSetCurrent) {
            mDate.setTimeInMillis(sInvalidTime);
        }

        // datePickerDefaultText is the text shown while no date is set; it stays null if the attribute
        // is empty.
        final String defaultDate = a.getString(R.styleable.CZDatePickerView_datePickerDefaultText);
        if (!TextUtils.isEmpty(defaultDate)) {
            mDateDefaultValue = defaultDate;
        }

        // datePickerShowClear decides whether the dialog gets a clear button, and it defaults to
        // shown.
        mShowClearButton = a.getBoolean(R.styleable.CZDatePickerView_datePickerShowClear, true);
        setOnTouchListener(this);
        a.recycle();
        // Runs after the attributes are read, so the first text shown reflects the default date or
        // the default text.
        update();

        setOnClickListener(this);

        setOnLongClickListener(this);
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }


    public void addDatePickerActionListener(DatePickerActionListener listener) {
        synchronized(sLock) {
            mListeners.add(listener);
        }
    }

    public void removeDatePickerActionListener(DatePickerActionListener listener) {
        synchronized(sLock) {
            mListeners.remove(listener);
        }
    }

    private void notifyDatePickerActionListeners(int action) {
        synchronized(sLock) {
            for (DatePickerActionListener listener: mListeners)  {
                listener.onDatePickerAction(action, this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissDialog();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    @Override
    @TargetApi(11)
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                // Reads the day, month and year from the dialog's picker and ignores onDateSet, so
                // only the OK button commits a choice.
                DatePicker datePicker = mDatePickerDialog.getDatePicker();
                setDate(datePicker.getDayOfMonth(),
                        datePicker.getMonth(),
                        datePicker.getYear());
                notifyDatePickerActionListeners(DatePickerActionListener.DATE_SELECTED);
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                // The clear button stores the sentinel, so the getters return null and the default
                // text is shown again.
                setDate(sInvalidTime);
                notifyDatePickerActionListeners(DatePickerActionListener.DATE_CLEARED);
                break;
            }
        }
    }

    /**
     * does nothing -- @OnDateSetListener's method (never used).
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // don't do anything -- instead, do stuff in the OnClickListener .
    }

    /**
     * Update date
     *
     * @param day
     * @param month   [0..11] (January == 0)
     * @param year
     */
    public void setDate(int day, int month, int year) {
        // Only the year, month and day fields change; the time of day already in mDate is kept.
        mDate.set(year, month, day);
        update();
    }

    /**
     * Update date.
     *
     * @param date
     */
    public void setDate(LocalDate date) {
        // LocalDate months run from 1 to 12 and Calendar months from 0 to 11, so March (3) becomes
        // 2. A null date throws a NullPointerException.
        mDate.set(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        update();
    }

    /**
     * Update date
     *
     * @param milliseconds
     */
    public void setDate(long milliseconds) {
        mDate.setTimeInMillis(milliseconds);
        update();
    }

    /**
     * Update date
     *
     * @param calendar
     */
    public void setDate(Calendar calendar) {
        // A null calendar is ignored. Only its milliseconds are copied, so later changes to the
        // caller's calendar do not affect this view.
        if (calendar != null) {
            mDate.setTimeInMillis(calendar.getTimeInMillis());
            update();
        }
    }

    /**
     * Set default date that will be used when no date is set ; only applicable for datepicker without default value
     * @param calendar
     */
    public void setDefaultDate(final Calendar calendar) {
        mDefaultDate = calendar;
    }

    /**
     * @return calendar instance
     */
    public Calendar getDate() {
        // Returns the internal calendar itself, not a copy; changes the caller makes to it alter
        // the stored date without refreshing the text.
        return isValidTime() ? mDate : null ;
    }

    /**
     * Update date
     *
     * @param date
     */
    public void setDate(String date) {
        // If the formatter returns null, the date is cleared rather than left unchanged.
        Date d = CZFormatter.getInstance().parse(date);
        if (d == null) { // Invalid date
            mDate.setTimeInMillis(sInvalidTime);
        } else {
            mDate.setTime(d);
        }
        update();
    }

    /**
     * @return the date as a LocalDate, or null if none is set
     */
    public LocalDate getLocalDate() {
        // Built from the stored milliseconds, so the day follows the default time zone of
        // LocalDate.
        return isValidTime() ? new LocalDate(mDate.getTimeInMillis()) : null;
    }

    /**
     * @return dateStr YYYY-MM-DD
     */
    public String getDateStr() {
        return isValidTime() ? CZFormatter.getInstance().formatDateForServer(mDate) : null;
    }

    /**
     * Shows the formatted date, or the default value when no date is set
     */
    private void update() {
        if (isValidTime()) {
            setText(CZFormatter.getInstance().formatDate(mDate));
        } else {
            // mDateDefaultValue stays null when the attribute was empty.
            setText(mDateDefaultValue);
        }
    }

    /**
     * @return Whether this date picker view has a valid date setted or not
     */
    private boolean isValidTime() {
        return (mDate.getTimeInMillis() != sInvalidTime);
    }

    /**
     * Shows the DatePickerDialog.
     */
    private void showDialog() {
        // The starting date is taken in this order: the set date, then mDefaultDate, then today.
        Calendar cal = null;
        if (isValidTime()) {
            cal = mDate;
        } else if (mDefaultDate != null) {
            cal = mDefaultDate;
        } else {
            cal = Calendar.getInstance();
        }

        // Dismisses any open dialog first, so only one dialog per view is showing.
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }

        mDatePickerDialog = new DatePickerDialog(getContext(), this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));

        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
                .getString(android.R.string.ok), this);
        if (mShowClearButton) {
            mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                    .getString(R.string.date_picker_clear_date), this);
        }
        mDatePickerDialog.show();
        // Buttons are styled only after show(), because an AlertDialog creates its buttons when it
        // is shown. themeButton skips a missing button, which covers the case where no clear
        // button was added.
        themeButton(DialogInterface.BUTTON_NEGATIVE);
        themeButton(DialogInterface.BUTTON_POSITIVE);
    }

    private DatePickerDialog mDatePickerDialog;

    private void themeButton(final int buttonId) {
        Button dialogNegativeButton = mDatePickerDialog.getButton(buttonId);
        if (dialogNegativeButton != null) {
            dialogNegativeButton.setTextColor(CareDroidTheme.getInstance().getAccentColor());
        }
    }

    /**
     * Called on detach so the dialog does not outlive the view's window. Setting the field to null
     * keeps a later dismiss from running twice.
     */
    private void dismissDialog() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();

            mDatePickerDialog = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Stores a reference to mDate; the Calendar is written as a Serializable only when the
        // state is parcelled.
        SavedState ss = new SavedState(superState);
        ss.date = mDate;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state from another class goes straight to the superclass, and the date is left
        // unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        mDate = ss.date;

        // update runs after the superclass restore, so the text shown matches the restored date
        // rather than any text the superclass restored.
        super.onRestoreInstanceState(ss.getSuperState());
        update();
    }

    /**
     * Action codes passed to onDatePickerAction: DATE_SELECTED after OK, and DATE_CLEARED after
     * the clear button.
     */
    public static interface DatePickerActionListener {
        public static final int DATE_CLEARED = 0;
        public static final int DATE_SELECTED = 1;

        public void onDatePickerAction(int action, DatePickerView datePickerView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The keyboard is hidden on every touch event, so the field never types.
        boolean handled = false;

        // We want to cancel keyboard display if any
        ViewUtils.setKeyboardVisible(getContext(), this, false);

        // Also, we want the date picker to be spawned on single tap event.
        if (mGestureDetector == null) {
            // Created lazily on the first touch.
            mGestureDetector = new GestureDetector(getContext(), new SimpleSingleTapConfirmation());
        }

        if (mGestureDetector.onTouchEvent(event)) {
            onClick(view);
            handled = true;
        }

        // Returning false for events the detector does not confirm lets the view's own touch
        // handling, including long press, carry on.
        return handled;
    }

    /**
     * We support tap to open DatePickerDialog. But we also do want touch event to enable tapping mechanism.
     */
    @Override
    public boolean onLongClick(final View view) {
        showDialog();
        // Returning true consumes the long press.
        return true;
    }

    /**
     * Carries the date through instance-state save and restore.
     */
    static class SavedState extends BaseSavedState {
        Calendar date;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The Calendar is read back after the superclass fields, in the same order
            // writeToParcel wrote them.
            date = (Calendar) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(date);
        }

        /**
         * Needed to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
