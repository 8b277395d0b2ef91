/*
 * Lets the user choose a date, time, repeat interval and remarks for a medication refill reminder,
 * and passes the choice to a listener. newInstance puts the starting values into the argument
 * bundle. onCreateView reads them back, fills the two label/rule maps and selects the spinner
 * entry that matches the starting rule. doneClicked turns the selected spinner label back into a
 * rule string, gives all four values to the listener set through setListener, then dismisses;
 * cancel only dismisses. Both spinner lookups depend on the maps, so the maps must be filled
 * before the selection is resolved.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.TimePickerView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class RefillReminderEditDialog extends BaseDialogFragment {

    private static final String TAG = RefillReminderEditDialog.class.getCanonicalName();
    private static final String KEY_LOCAL_DATE = Authorities.keyName(TAG, "localDate");
    private static final String KEY_LOCAL_TIME = Authorities.keyName(TAG, "localTime");
    private static final String KEY_RRULE = Authorities.keyName(TAG, "rrule");
    private static final String KEY_REMARKS = Authorities.keyName(TAG, "remarks");
    /**
     * Maps each label to its rule and is used on Done; the "none" label maps to an empty rule, so
     * choosing it clears the repetition. Keys are localized strings, so a lookup matches only the
     * exact text getString returns.
     */
    private HashMap<String, String> mDisplayStringToRruleMap = new HashMap<>();
    /**
     * Maps rule strings to string resource ids, the reverse of the map above. It has no entry for
     * the empty rule, which onCreateView handles on its own before it consults this map.
     */
    private HashMap<String, Integer> mRruleToDisplayStringResMap = new HashMap<>();
    /**
     * Rule the dialog opened with, kept so Done can return it unchanged when the selected label is
     * not a key in the label map.
     */
    private String mRrule;
    /**
     * May stay null; doneClicked then dismisses without reporting anything.
     */
    private ReminderSetListener mListener;
    @BindView(R.id.dialog_refill_reminder_date)
    DatePickerView     mDatePicker;
    @BindView(R.id.dialog_refill_reminder_time)
    TimePickerView     mTimePicker;
    @BindView(R.id.refill_reminder_and_then_every_spinner)
    HighlightSelectedSpinner mRecurrenceSpinner;
    @BindView(R.id.refill_reminder_remarks)
    EditText           mRemarksView;
    /**
     * Only exact text finds these in the maps: "FREQ=DAILY;INTERVAL=30" matches, but the same rule
     * with its parts in another order falls through to the parsing branch in onCreateView.
     */
    public static final String FREQ_DAILY_INTERVAL_30 = "FREQ=DAILY;INTERVAL=30";
    public static final String FREQ_DAILY_INTERVAL_15 = "FREQ=DAILY;INTERVAL=15";
    public static final String FREQ_DAILY_INTERVAL_14 = "FREQ=DAILY;INTERVAL=14";
    public static final String FREQ_DAILY_INTERVAL_28 = "FREQ=DAILY;INTERVAL=28";
    public static final String FREQ_DAILY_INTERVAL_60 = "FREQ=DAILY;INTERVAL=60";
    public static final String FREQ_DAILY_INTERVAL_90 = "FREQ=DAILY;INTERVAL=90";
    public static final String DEFAULT_RRULE = FREQ_DAILY_INTERVAL_30;

    public interface ReminderSetListener {
        void onDoneClicked(LocalDate localDate, LocalTime localTime, String rrule, String remarks);
    }

    /**
     * The values go into the argument bundle so they survive the fragment being recreated. A null
     * rrule is treated as no repetition, and null remarks show as empty text.
     */
    public static RefillReminderEditDialog newInstance(LocalDate localDate, LocalTime localTime, String rrule,String remarks) {
        RefillReminderEditDialog dialog = new RefillReminderEditDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LOCAL_DATE, localDate);
        bundle.putSerializable(KEY_LOCAL_TIME, localTime);
        bundle.putString(KEY_RRULE, rrule);
        bundle.putString(KEY_REMARKS,remarks);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the selection logic below, which reads both maps. getString needs the
        // fragment attached to reach its resources.
        initRruleHashMaps();

        mDatePicker.setDate((LocalDate) getArguments().getSerializable(KEY_LOCAL_DATE));
        mTimePicker.setLocalTime((LocalTime) getArguments().getSerializable(KEY_LOCAL_TIME));

        mRrule = getArguments().getString(KEY_RRULE);
        mRemarksView.setText(getArguments().getString(KEY_REMARKS,""));

        // There are three cases. A null or empty rule selects the "none" label. A preset such as
        // FREQ_DAILY_INTERVAL_14 selects its 14-days label. Any other rule is parsed and formatted
        // into readable repeat text, and that text is selected even though no key in the label map
        // matches it.
        if(TextUtils.isEmpty(mRrule)){
            mRecurrenceSpinner.setSelection(getString(R.string.refill_reminder_none));
        } else if(mRruleToDisplayStringResMap.containsKey(mRrule))  {
            mRecurrenceSpinner.setSelection(getString(mRruleToDisplayStringResMap.get(mRrule)));
        }else {
            EventRecurrence event = new EventRecurrence();
            event.parse(mRrule);
            mRecurrenceSpinner.setSelection(EventRecurrenceFormatter.getRepeatString(getActivity(), getResources(), event, false));
        }

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_refill_reminder_edit;
    }

    private void initRruleHashMaps(){
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_none), "");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_14_days),FREQ_DAILY_INTERVAL_14);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_15_days),FREQ_DAILY_INTERVAL_15);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_28_days),FREQ_DAILY_INTERVAL_28);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_30_days),FREQ_DAILY_INTERVAL_30);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_60_days),FREQ_DAILY_INTERVAL_60);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_90_days),FREQ_DAILY_INTERVAL_90);

        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_14, R.string.refill_reminder_14_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_15, R.string.refill_reminder_15_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_28, R.string.refill_reminder_28_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_30, R.string.refill_reminder_30_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_60, R.string.refill_reminder_60_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_90, R.string.refill_reminder_90_days);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the dialog's content is set, so it is done here,
        // before the dialog is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick (R.id.refill_reminder_done)
    public void doneClicked() {
        // Hides the keyboard the remarks field may have opened.
        ViewUtils.hideKeyboardDelayed(getActivity());

        if (mListener != null) {
            // Falls back to the rule the dialog opened with when the spinner has no preset label
            // selected, for example a formatted custom rule string.
            String rrule = mRrule;
            if (mDisplayStringToRruleMap.containsKey(mRecurrenceSpinner.getSelectedDataItem())) {
                // Only labels found in the map replace the opening rule.
                rrule = mDisplayStringToRruleMap.get(mRecurrenceSpinner.getSelectedDataItem());
            }
            // Example: with the 60-days label selected, the listener gets FREQ_DAILY_INTERVAL_60;
            // with "none" it gets an empty string. Remarks are never null here because they come
            // from the EditText's current text.
            mListener.onDoneClicked(mDatePicker.getLocalDate(),mTimePicker.getLocalTime(),rrule,mRemarksView.getText().toString());
        }
        // Runs whether or not a listener was set.
        dismiss();
    }

    @OnClick (R.id.refill_reminder_cancel)
    public void cancelClicked() {
        dismiss();
    }

    /**
     * The listener is held only in this field and not in the arguments, so a dialog the system
     * recreates has none until this is called again.
     */
    public void setListener(ReminderSetListener listener) {
        mListener = listener;
    }
}
