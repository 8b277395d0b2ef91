/*
 * Edits an RRULE string in a dialog whose views are all built in code. onCreate fixes the event
 * start from the arguments (default time zone and the current time when they are missing), decides
 * whether repeating starts on, and parses the rule into mRecurrence, falling back to FREQ=DAILY
 * when the rule is empty, malformed or has parts the views cannot show. onCreateDialog builds the
 * views and bindViews copies mRecurrence into them, while listeners keep enabled and visible state
 * in step through updateEnabled. readViews builds a new rule string from the views and reparses
 * it; it runs on Done, before the listener gets the string (or null when repeat is off), and
 * before state is saved so an edit survives recreation.
 */
package com.evvinex.caredroid.pods.recurrencepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import java.util.Map;
import java.util.TimeZone;

/**
 * Dialog to edit a recurrence rule: repeat or not, every N days, weeks (on chosen week days), months
 * or years, and until when. The rule comes in the arguments ({@link #BUNDLE_RRULE}, the event's
 * {@link #BUNDLE_START_TIME_MILLIS} and {@link #BUNDLE_TIME_ZONE}) and goes out through the
 * {@link OnRecurrenceSetListener} (null for no repeat).
 */
public class RecurrencePickerDialog extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument keys filled by the caller and read once in onCreate; an empty or missing rule means
     * the event does not repeat yet.
     */
    public static final String BUNDLE_START_TIME_MILLIS = "bundle_event_start_time";
    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";
    public static final String BUNDLE_RRULE = "bundle_event_rrule";

    /**
     * Saved-state keys; when present, the saved rule and repeat flag win over the arguments.
     */
    private static final String KEY_RRULE = "rrule";
    private static final String KEY_REPEAT = "repeat";

    /** Frequencies of the positions of the frequency spinner. */
    private static final int[] FREQUENCIES = {EventRecurrence.DAILY, EventRecurrence.WEEKLY, EventRecurrence.MONTHLY, EventRecurrence.YEARLY};

    /** Positions of the end spinner. */
    private static final int END_NEVER = 0;
    /**
     * These values must match the order of the three items given to the end adapter in
     * createContent.
     */
    private static final int END_BY_DATE = 1;
    private static final int END_BY_COUNT = 2;

    /**
     * Count shown when the rule has no COUNT, and used when the count field does not hold a
     * positive number.
     */
    private static final int DEFAULT_COUNT = 5;

    /**
     * Told of the rule picked, null when the event does not repeat.
     */
    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(String rrule);
    }

    private OnRecurrenceSetListener mListener;
    /**
     * Raw map; getViewOption matches keys by toString, so any key type whose string equals the
     * option name works.
     */
    private Map mViewOptions;

    /**
     * The rule being edited, shared by onCreate, bindViews, readViews and onSaveInstanceState;
     * each parse refills this one object.
     */
    private final EventRecurrence mRecurrence = new EventRecurrence();
    private final Time mStartTime = new Time();
    /**
     * Decides whether Done returns a rule or null; the repeat switch listener and readViews keep
     * it in step with the switch.
     */
    private boolean mRepeat;

    private SwitchCompat mRepeatSwitch;
    private Spinner mFreqSpinner;
    private EditText mIntervalEdit;
    private LinearLayout mWeekDaysGroup;
    /**
     * Button i pairs with EventRecurrence.DAYS[i] in bindViews and readViews, and is picked by
     * Time.weekDay (0 is Sunday) when the rule names no day.
     */
    private final ToggleButton[] mWeekDays = new ToggleButton[7];
    private Spinner mEndSpinner;
    private EditText mEndCountEdit;
    /**
     * Null until onCreateDialog has run; onSaveInstanceState checks it to know whether the views
     * can be read.
     */
    private View mContent;

    public RecurrencePickerDialog() {
    }

    /**
     * The arguments are kept by the fragment across recreation; the listener is not and must be
     * set again afterwards.
     */
    public static RecurrencePickerDialog newInstance(final OnRecurrenceSetListener listener, final Bundle args) {
        final RecurrencePickerDialog dialog = new RecurrencePickerDialog();
        dialog.setArguments(args);
        dialog.setOnRecurrenceSetListener(listener);
        return dialog;
    }

    public void setOnRecurrenceSetListener(final OnRecurrenceSetListener listener) {
        mListener = listener;
    }

    /**
     * Adapts the dialog to one screen; keys are the options of the app's custom pickers
     * (end spinner visibility, frequency list array, repeat switch default and visibility).
     */
    public void setViewOption(final Map viewOptions) {
        mViewOptions = viewOptions;
    }

    /**
     * Linear scan returning the value of the first key whose string equals the name, or null with
     * no map or no match; callers check the type and fall back to defaults.
     */
    private Object getViewOption(final String name) {
        if (mViewOptions != null) {
            for (Object key : mViewOptions.keySet()) {
                if (key != null && name.equals(key.toString())) {
                    return mViewOptions.get(key);
                }
            }
        }
        return null;
    }

    /**
     * @return true if the dialog can show and edit this rule without losing any part of it.
     */
    public static boolean canHandleRecurrenceRule(final EventRecurrence er) {
        // Only the four frequencies that FREQUENCIES offers in the spinner can be shown.
        switch (er.freq) {
            case EventRecurrence.DAILY:
            case EventRecurrence.WEEKLY:
            case EventRecurrence.MONTHLY:
            case EventRecurrence.YEARLY:
                break;
            default:
                return false;
        }
        // The end spinner shows one end only, so a rule with both COUNT and UNTIL cannot be kept
        // whole.
        if (er.count > 0 && !TextUtils.isEmpty(er.until)) {
            return false;
        }
        // Week days are only shown for weekly rules and without a number, so an entry such as
        // BYDAY=2MO (the second Monday) is rejected.
        if (er.bydayCount > 0) {
            if (er.freq != EventRecurrence.WEEKLY) {
                return false;
            }
            for (int i = 0; i < er.bydayCount; i++) {
                if (er.bydayNum != null && er.bydayNum[i] != 0) {
                    return false;
                }
            }
        }
        // At most one month day, and only on a monthly rule, because readViews carries just that
        // single value through.
        if (er.bymonthdayCount > 1 || (er.bymonthdayCount == 1 && er.freq != EventRecurrence.MONTHLY)) {
            return false;
        }
        // Any BYYEARDAY, BYWEEKNO, BYMONTH or BYSETPOS part has no view and would be lost.
        return er.byyeardayCount == 0 && er.byweeknoCount == 0 && er.bymonthCount == 0 && er.bysetposCount == 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.EMPTY lets the reads below return their defaults when no arguments were set.
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String timeZone = args.getString(BUNDLE_TIME_ZONE);
        mStartTime.timezone = !TextUtils.isEmpty(timeZone) ? timeZone : TimeZone.getDefault().getID();
        // Zero means no start was given, so the start becomes the current time.
        final long startMillis = args.getLong(BUNDLE_START_TIME_MILLIS, 0);
        if (startMillis != 0) {
            mStartTime.set(startMillis);
        } else {
            mStartTime.setToNow();
        }
        // Normalizing fills weekDay, which bindViews and readViews use to pick a default week day.
        mStartTime.normalize(false);

        final Object toggleDefault = getViewOption("TOGGLE_BTN_DEFAULT");
        String rrule = args.getString(BUNDLE_RRULE);
        // An existing rule turns repeat on; without one, only a TOGGLE_BTN_DEFAULT option of
        // Boolean.TRUE does, so setViewOption has to be called before onCreate for that to count.
        mRepeat = !TextUtils.isEmpty(rrule) || Boolean.TRUE.equals(toggleDefault);
        if (savedInstanceState != null) {
            rrule = savedInstanceState.getString(KEY_RRULE);
            mRepeat = savedInstanceState.getBoolean(KEY_REPEAT);
        }
        parseOrDefault(rrule);
    }

    /**
     * Parses the rule into mRecurrence; a parse error or a rule canHandleRecurrenceRule refuses
     * both lead to FREQ=DAILY, and the start date is set in either case.
     */
    private void parseOrDefault(final String rrule) {
        boolean parsed = false;
        if (!TextUtils.isEmpty(rrule)) {
            try {
                mRecurrence.parse(rrule);
                parsed = canHandleRecurrenceRule(mRecurrence);
            } catch (EventRecurrence.InvalidFormatException e) {
                parsed = false;
            }
        }
        if (!parsed) {
            mRecurrence.parse("FREQ=DAILY");
        }
        mRecurrence.setStartDate(mStartTime);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without views mRecurrence still holds the rule parsed in onCreate, which is saved as it
        // is.
        if (mContent != null) {
            readViews();
        }
        outState.putString(KEY_RRULE, mRecurrence.toString());
        outState.putBoolean(KEY_REPEAT, mRepeat);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mContent = createContent();
        bindViews();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.recurrence_picker_title)
                .setView(mContent)
                .setPositiveButton(R.string.date_time_picker_done, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return dialog;
    }

    private View createContent() {
        final android.content.Context context = getActivity();
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px on each side.
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        mRepeatSwitch = new SwitchCompat(context);
        mRepeatSwitch.setText(R.string.recurrence_picker_repeat);
        final Object toggleVisibility = getViewOption("TOGGLE_BTN_VISIBILITY");
        // Visibility options are taken as View visibility values such as View.GONE; a missing or
        // non-Integer value leaves the control visible.
        mRepeatSwitch.setVisibility(toggleVisibility instanceof Integer ? (Integer) toggleVisibility : View.VISIBLE);
        root.addView(mRepeatSwitch);

        final LinearLayout everyRow = new LinearLayout(context);
        everyRow.setGravity(Gravity.CENTER_VERTICAL);
        mFreqSpinner = new Spinner(context);
        final Object freqList = getViewOption("RECURRENCE_LIST");
        // RECURRENCE_LIST is an array resource whose items map by position to FREQUENCIES, so a
        // shorter array offers only the first frequencies.
        final int freqArray = freqList instanceof Integer ? (Integer) freqList : R.array.recurrence_freq;
        final ArrayAdapter<CharSequence> freqAdapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_spinner_item, context.getResources().getTextArray(freqArray));
        freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFreqSpinner.setAdapter(freqAdapter);
        everyRow.addView(mFreqSpinner);
        final TextView everyLabel = new TextView(context);
        everyLabel.setText(R.string.recurrence_picker_interval);
        everyRow.addView(everyLabel);
        mIntervalEdit = new EditText(context);
        mIntervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mIntervalEdit.setEms(3);
        everyRow.addView(mIntervalEdit);
        root.addView(everyRow);

        mWeekDaysGroup = new LinearLayout(context);
        // The array is indexed by Calendar day constants, so SUNDAY + i for i from 0 to 6 gives
        // Sunday through Saturday, the order mWeekDays uses.
        final String[] dayNames = new java.text.DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            final ToggleButton day = new ToggleButton(context);
            final String name = dayNames[java.util.Calendar.SUNDAY + i];
            day.setTextOn(name);
            day.setTextOff(name);
            day.setText(name);
            // Seven share the row: without the button's side padding, a day's name fits on one line.
            day.setPadding(0, day.getPaddingTop(), 0, day.getPaddingBottom());
            mWeekDays[i] = day;
            // Zero width with weight 1 shares the row equally among the seven days.
            mWeekDaysGroup.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(mWeekDaysGroup);

        final LinearLayout endRow = new LinearLayout(context);
        endRow.setGravity(Gravity.CENTER_VERTICAL);
        mEndSpinner = new Spinner(context);
        // The date item's label is formatted once here from untilMillis, i.e. the rule's UNTIL or
        // one month after the start, which is the date readViews writes.
        final ArrayAdapter<CharSequence> endAdapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_spinner_item, new CharSequence[]{
                getString(R.string.recurrence_picker_end_never),
                getString(R.string.recurrence_picker_end_date, DateUtils.formatDateTime(context, untilMillis(), DateUtils.FORMAT_SHOW_DATE)),
                getString(R.string.recurrence_picker_end_count)});
        endAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEndSpinner.setAdapter(endAdapter);
        endRow.addView(mEndSpinner);
        mEndCountEdit = new EditText(context);
        mEndCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEndCountEdit.setEms(3);
        endRow.addView(mEndCountEdit);
        final Object endVisibility = getViewOption("END_SPINNER");
        // END_SPINNER hides the whole end row, count field included.
        endRow.setVisibility(endVisibility instanceof Integer ? (Integer) endVisibility : View.VISIBLE);
        root.addView(endRow);

        // Listeners are attached after every view exists because updateEnabled touches them all;
        // bindViews sets the values afterwards, which can trigger these listeners.
        mRepeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mRepeat = isChecked;
                updateEnabled();
            }
        });
        mFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                updateEnabled();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        mEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                updateEnabled();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        return root;
    }

    /**
     * The default end date: one month after the start.
     */
    private long untilMillis() {
        // Uses the rule's UNTIL when it parses; a malformed one falls through to the default.
        if (!TextUtils.isEmpty(mRecurrence.until)) {
            final Time until = new Time();
            try {
                until.parse(mRecurrence.until);
                return until.normalize(false);
            } catch (android.util.TimeFormatException e) {
                // falls back to the default below
            }
        }
        final Time until = new Time(mStartTime);
        // The month may run past December and normalize rolls it over, e.g. December 15 becomes
        // January 15 of the next year, and January 31 becomes February 31, which normalizes into
        // early March.
        until.month += 1;
        return until.normalize(false);
    }

    /**
     * Position of the rule's frequency in FREQUENCIES, or 0 (daily) when it is not one of them.
     */
    private int freqPosition() {
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == mRecurrence.freq) {
                return i;
            }
        }
        return 0;
    }

    private void bindViews() {
        mRepeatSwitch.setChecked(mRepeat);
        final int freqPosition = freqPosition();
        // A custom frequency list shorter than FREQUENCIES may not hold the position, so the first
        // item is selected instead.
        mFreqSpinner.setSelection(freqPosition < mFreqSpinner.getCount() ? freqPosition : 0);
        // An interval of 0 means none was given and is shown as 1.
        mIntervalEdit.setText(String.valueOf(Math.max(mRecurrence.interval, 1)));
        boolean anyDay = false;
        // Each button is checked when any BYDAY entry equals its DAYS value.
        for (int i = 0; i < 7; i++) {
            boolean checked = false;
            for (int j = 0; j < mRecurrence.bydayCount; j++) {
                checked |= mRecurrence.byday[j] == EventRecurrence.DAYS[i];
            }
            mWeekDays[i].setChecked(checked);
            anyDay |= checked;
        }
        // With no day named, the start's week day is ticked so a switch to weekly begins with one
        // day.
        if (!anyDay) {
            mWeekDays[mStartTime.weekDay].setChecked(true);
        }
        // canHandleRecurrenceRule refuses COUNT together with UNTIL, so COUNT selects the count
        // end, UNTIL the date end, and neither means never.
        if (mRecurrence.count > 0) {
            mEndSpinner.setSelection(END_BY_COUNT);
            mEndCountEdit.setText(String.valueOf(mRecurrence.count));
        } else {
            mEndSpinner.setSelection(TextUtils.isEmpty(mRecurrence.until) ? END_NEVER : END_BY_DATE);
            mEndCountEdit.setText(String.valueOf(DEFAULT_COUNT));
        }
        // Applies enabled and visible state to the values just set, without waiting for a
        // listener.
        updateEnabled();
    }

    private void updateEnabled() {
        mFreqSpinner.setEnabled(mRepeat);
        mIntervalEdit.setEnabled(mRepeat);
        mEndSpinner.setEnabled(mRepeat);
        final int position = mFreqSpinner.getSelectedItemPosition();
        // The week day row shows only when the selected frequency is weekly; the position is -1
        // when nothing is selected.
        final boolean weekly = position >= 0 && position < FREQUENCIES.length && FREQUENCIES[position] == EventRecurrence.WEEKLY;
        mWeekDaysGroup.setVisibility(weekly ? View.VISIBLE : View.GONE);
        for (ToggleButton day : mWeekDays) {
            day.setEnabled(mRepeat);
        }
        // The count field is shown only for the count end, but is always enabled or disabled with
        // the repeat switch.
        mEndCountEdit.setVisibility(mEndSpinner.getSelectedItemPosition() == END_BY_COUNT ? View.VISIBLE : View.GONE);
        mEndCountEdit.setEnabled(mRepeat);
    }

    /**
     * Blank, non-numeric, zero or negative input gives the fallback: " 4 " gives 4, while "abc"
     * and "-3" give the fallback.
     */
    private static int readPositiveInt(final EditText edit, final int fallback) {
        try {
            final int value = Integer.parseInt(edit.getText().toString().trim());
            return value > 0 ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Copies the views into the rule.
     */
    private void readViews() {
        // Read from the switch directly so the result does not depend on its listener having run.
        mRepeat = mRepeatSwitch.isChecked();
        final int position = mFreqSpinner.getSelectedItemPosition();
        // A position outside FREQUENCIES, or no selection, falls back to daily.
        final int freq = position >= 0 && position < FREQUENCIES.length ? FREQUENCIES[position] : EventRecurrence.DAILY;
        final int interval = readPositiveInt(mIntervalEdit, 1);
        // The rule is built anew, so any part of the old rule not written below is dropped.
        final StringBuilder rule = new StringBuilder("FREQ=").append(freq == EventRecurrence.DAILY ? "DAILY"
                : freq == EventRecurrence.WEEKLY ? "WEEKLY" : freq == EventRecurrence.MONTHLY ? "MONTHLY" : "YEARLY");
        // An interval of 1 is left out of the rule.
        if (interval > 1) {
            rule.append(";INTERVAL=").append(interval);
        }
        if (freq == EventRecurrence.WEEKLY) {
            final StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (mWeekDays[i].isChecked()) {
                    days.append(days.length() > 0 ? "," : "").append(EventRecurrence.day2String(EventRecurrence.DAYS[i]));
                }
            }
            // With no day ticked the start's week day is used, so a weekly rule always has a BYDAY
            // part.
            if (days.length() == 0) {
                days.append(EventRecurrence.day2String(EventRecurrence.timeDay2Day(mStartTime.weekDay)));
            }
            rule.append(";BYDAY=").append(days);
        }
        // The month day is carried over only when the rule was and stays monthly with exactly one;
        // switching frequency drops it.
        if (freq == EventRecurrence.MONTHLY && mRecurrence.freq == EventRecurrence.MONTHLY
                && mRecurrence.bymonthdayCount == 1) {
            rule.append(";BYMONTHDAY=").append(mRecurrence.bymonthday[0]);
        }
        // WKST is written only when it is not Monday, the default week start.
        if (mRecurrence.wkst != EventRecurrence.MO) {
            rule.append(";WKST=").append(EventRecurrence.day2String(mRecurrence.wkst));
        }
        // The end written follows the end spinner; never writes no COUNT and no UNTIL.
        if (mEndSpinner.getSelectedItemPosition() == END_BY_COUNT) {
            rule.append(";COUNT=").append(readPositiveInt(mEndCountEdit, DEFAULT_COUNT));
        } else if (mEndSpinner.getSelectedItemPosition() == END_BY_DATE) {
            // UNTIL is written in UTC from untilMillis.
            final Time until = new Time(Time.TIMEZONE_UTC);
            until.set(untilMillis());
            rule.append(";UNTIL=").append(until.format2445());
        }
        // Reparsing makes mRecurrence, and so its toString, match exactly what the views show.
        mRecurrence.parse(rule.toString());
        mRecurrence.setStartDate(mStartTime);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The views are read even with repeat off, so mRecurrence keeps the edit while the
        // listener gets null.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            readViews();
            if (mListener != null) {
                mListener.onRecurrenceSet(mRepeat ? mRecurrence.toString() : null);
            }
        }
    }
}
