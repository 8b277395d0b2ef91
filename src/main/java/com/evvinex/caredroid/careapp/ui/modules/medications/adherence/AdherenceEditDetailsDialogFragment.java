/*
 * Edits one adherence data point in a dialog. newInstance puts the timestamp, data point,
 * medication and zone id into the arguments and also keeps direct references; onCreateView uses
 * those references when they are present and falls back to the arguments after re-creation.
 * onCreateView works out the taken time, fills the quantity and unit from the data point or from
 * the medication's dosage, and re-attaches a showing time picker. On send, the quantity is
 * checked, the data point (and, if asked, the medication) is saved through the content edit layer,
 * the listener is told, and the dialog closes.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuantityStringSpinner;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Dialog for the details of a taken dose: the time it was taken (as-directed doses only; a
 * scheduled dose keeps its slot), the quantity and its unit, and for scheduled doses whether that
 * quantity becomes the medication's default dose. Save stores the data point and tells the listener.
 */
public class AdherenceEditDetailsDialogFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = AdherenceEditDetailsDialogFragment.class.getCanonicalName();
    private static final String KEY_TIMESTAMP = Authorities.keyName(TAG, "timestamp");
    private static final String KEY_DATAPOINT = Authorities.keyName(TAG, "datapoint");
    private static final String KEY_MEDICATION = Authorities.keyName(TAG, "medication");
    private static final String KEY_ZONE = Authorities.keyName(TAG, "zone");
    private static final String KEY_TAKEN_AT = Authorities.keyName(TAG, "takenAt");
    private static final String FRAG_TAG_TIME_PICKER = Authorities.keyName(TAG, "timePicker");

    /**
     * Implemented by the screen that opens the dialog. Of its two methods, only
     * onAdherenceDetailsChanged is called here; it receives the original timestamp and the edited
     * point.
     */
    public interface AdherenceEditListener {
        void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint adherenceDataPoint);

        void onAsDirectedDatapointCreated(String timestamp);
    }

    @BindView(R.id.adherence_edit_med_name)
    TextView mTitle;
    @BindView(R.id.adherence_edit_med_sub_heading)
    TextView mSubTitle;
    @BindView(R.id.adherence_edit_time_picker)
    Button mTimePicker;
    @BindView(R.id.adherence_edit_quantity)
    ClearEditText mQuantityView;
    @BindView(R.id.adherence_edit_unit)
    QuantityStringSpinner mUnitSpinner;
    @BindView(R.id.adherence_edit_checkbox_container)
    LinearLayout mCheckboxContainer;
    @BindView(R.id.adherence_edit_quantity_checkbox)
    CheckBox mDefaultQuantityCheckbox;

    /**
     * This is not stored in the arguments, so it stays null after re-creation until setListener is
     * called again. A null listener simply skips the notification.
     */
    private AdherenceEditListener mListener;
    private String mTimestamp;
    private AdherenceDataPoint mDataPoint;
    private Medication mMedication;
    /**
     * The edited taken time, in the zone passed to newInstance. It survives re-creation as millis
     * under KEY_TAKEN_AT.
     */
    private DateTime mTakenAt;
    /**
     * Plurals resource names from adherence_edit_units. The spinner position indexes this array,
     * and the key chosen is the unit that gets saved.
     */
    private String[] mUnitKeys;
    private final int mSaveTaskId = Authorities.loaderId(TAG, "save");
    private final int mSaveMedicationTaskId = Authorities.loaderId(TAG, "saveMedication");

    /**
     * The data point and medication are edited in place (the caller's lists show the change at
     * once); they also go into the arguments for a re-created dialog.
     */
    public static AdherenceEditDetailsDialogFragment newInstance(String timestamp, AdherenceDataPoint adherenceDataPoint, Medication medication, String zoneId) {
        final AdherenceEditDetailsDialogFragment fragment = new AdherenceEditDetailsDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_TIMESTAMP, timestamp);
        args.putParcelable(KEY_DATAPOINT, adherenceDataPoint);
        args.putParcelable(KEY_MEDICATION, medication);
        args.putString(KEY_ZONE, zoneId);
        fragment.setArguments(args);
        fragment.mDataPoint = adherenceDataPoint;
        fragment.mMedication = medication;
        return fragment;
    }

    public void setListener(AdherenceEditListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_adherence_edit_details;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, which is why
        // this is done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        mTimestamp = args.getString(KEY_TIMESTAMP);
        // Null only after re-creation, since newInstance sets both fields. In that case the values
        // come from the arguments.
        if (mDataPoint == null) {
            mDataPoint = args.getParcelable(KEY_DATAPOINT);
            mMedication = args.getParcelable(KEY_MEDICATION);
        }
        final DateTimeZone zone = DateTimeZone.forID(args.getString(KEY_ZONE));
        // A point that has never been stamped takes the slot timestamp the dialog was opened for.
        final String taken = TextUtils.isEmpty(mDataPoint.mTimeStamp) ? mTimestamp : mDataPoint.mTimeStamp;
        // A time picked before re-creation wins over the stored stamp. For example, an 08:00 slot
        // changed to 09:15 reopens at 09:15.
        mTakenAt = savedInstanceState != null && savedInstanceState.containsKey(KEY_TAKEN_AT)
                ? new DateTime(savedInstanceState.getLong(KEY_TAKEN_AT), zone)
                : DateUtils.parseIsoDateTimeInZone(taken, zone.toTimeZone());

        mTitle.setText(mMedication.getName());
        // A blank or missing dosage shows an empty subtitle.
        mSubTitle.setText(TextUtils.isEmpty(mMedication.getDosage()) ? "" : mMedication.getDosage());

        // A null mAsDirected counts as scheduled: the time stays fixed to its slot and the
        // default-dose checkbox is shown.
        final boolean asDirected = Boolean.TRUE.equals(mDataPoint.mAsDirected);
        mTimePicker.setEnabled(asDirected);
        mCheckboxContainer.setVisibility(asDirected ? View.GONE : View.VISIBLE);
        updateTimeUi();

        // Units are the names of the plurals resources that the adherence rows read back.
        final Resources resources = getResources();
        mUnitKeys = resources.getStringArray(R.array.adherence_edit_units);
        // Each plurals resource is read for quantities 1 and 2 to get its singular and plural
        // labels.
        final String[] singular = new String[mUnitKeys.length];
        final String[] plural = new String[mUnitKeys.length];
        for (int i = 0; i < mUnitKeys.length; i++) {
            final int id = resources.getIdentifier(mUnitKeys[i], "plurals", getContext().getPackageName());
            singular[i] = resources.getQuantityString(id, 1);
            plural[i] = resources.getQuantityString(id, 2);
        }
        mUnitSpinner.setStringArrays(singular, plural);

        // Values already on the point win. Otherwise the medication's default dosage fills the
        // form.
        final String quantity = !TextUtils.isEmpty(mDataPoint.mQuantity) ? mDataPoint.getQuantity() : mMedication.getDosageQuantity();
        final String unit = !TextUtils.isEmpty(mDataPoint.mUnit) ? mDataPoint.mUnit : mMedication.getDosageUnit();
        mQuantityView.setText(quantity == null ? "" : quantity);
        // The spinner was given both label sets; the amount is passed so it can choose between
        // them.
        mUnitSpinner.setCurrentQuantity(parseQuantity(quantity));
        // A missing or unknown unit falls back to the first entry, since indexOf gives -1 and max
        // raises it to 0.
        final int unitIdx = unit == null ? -1 : Arrays.asList(mUnitKeys).indexOf(unit);
        mUnitSpinner.setSelection(Math.max(unitIdx, 0));

        // After re-creation a time picker may still be showing in the child fragment manager. Its
        // listener is set again because the listener it had was the old instance of this dialog.
        final TimePickerDialog timePicker = (TimePickerDialog) getChildFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
        if (timePicker != null) {
            timePicker.setOnTimeSetListener(this);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the millis are stored; on restore the zone is rebuilt from the arguments.
        if (mTakenAt != null) {
            outState.putLong(KEY_TAKEN_AT, mTakenAt.getMillis());
        }
    }

    void onRemindAtButtonClicked() {
        // Opens at the current taken hour and minute, in 12- or 24-hour style following the device
        // setting.
        final TimePickerDialog dialog = TimePickerDialog.newInstance(this, mTakenAt.getHourOfDay(), mTakenAt.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
        dialog.show(getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Only the hour and minute change. The date and zone are kept, so picking 23:30 for a dose
        // on a given day stays on that day.
        mTakenAt = mTakenAt.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateTimeUi();
    }

    boolean onQuantityEditorAction(TextView view, int actionId, KeyEvent event) {
        // The labels follow the typed amount on every editor action; text that is not a number is
        // passed as -1.
        mUnitSpinner.setCurrentQuantity(parseQuantity(view.getText().toString()));
        // Returning true consumes the Done action once the keyboard is hidden. Other actions fall
        // through to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboardDelayed(getActivity());
            return true;
        }
        return false;
    }

    void onSendButtonClicked() {
        final String quantity = mQuantityView.getText().toString().trim();
        // An empty quantity is allowed and clears the amount. Text that is zero, negative or not a
        // number shows an error and saves nothing: for example "0" and "abc" are rejected, while
        // "0.5" is kept.
        if (!TextUtils.isEmpty(quantity) && parseQuantity(quantity) <= 0f) {
            mQuantityView.setError(getString(R.string.adherence_edit_quantity_error));
            return;
        }
        // With nothing selected, position -1 falls back to the first unit.
        final String unit = mUnitKeys[Math.max(mUnitSpinner.getSelectedItemPosition(), 0)];

        mDataPoint.mQuantity = TextUtils.isEmpty(quantity) ? null : quantity;
        // The unit is stored only together with an amount, so clearing the quantity clears the
        // unit too.
        mDataPoint.mUnit = TextUtils.isEmpty(quantity) ? null : unit;
        // Only as-directed doses take the picked time, written as a UTC ISO string; scheduled
        // doses keep their slot stamp.
        if (Boolean.TRUE.equals(mDataPoint.mAsDirected)) {
            mDataPoint.mTimeStamp = DateUtils.formatUtcIsoTime(mTakenAt.getMillis());
        }
        mDataPoint.setIsEditing(true);
        Content.getInstance().getEdit().save(mSaveTaskId, AdherenceDataPoint.class, mDataPoint);

        // The medication takes this quantity and unit as its default only when the box is ticked
        // and an amount was typed.
        if (mDefaultQuantityCheckbox.isChecked() && !TextUtils.isEmpty(quantity)) {
            mMedication.setDosageQuantity(quantity);
            mMedication.setDosageUnit(unit);
            Content.getInstance().getEdit().save(mSaveMedicationTaskId, Medication.class, mMedication);
        }

        ViewUtils.hideKeyboardDelayed(getActivity());
        if (mListener != null) {
            mListener.onAdherenceDetailsChanged(mTimestamp, mDataPoint);
        }
        dismiss();
    }

    void onCloseButtonClicked() {
        ViewUtils.hideKeyboardDelayed(getActivity());
        dismiss();
    }

    private void updateTimeUi() {
        mTimePicker.setText(DateUtils.formatTimeForLocale(getContext(), mTakenAt));
    }

    /**
     * Gives 0 for empty input and -1 for text that is not a number, so both count as not positive.
     * For example, " 2.5 " gives 2.5.
     */
    private static float parseQuantity(String quantity) {
        try {
            return TextUtils.isEmpty(quantity) ? 0f : Float.parseFloat(quantity.trim());
        } catch (NumberFormatException e) {
            return -1f;
        }
    }
}
