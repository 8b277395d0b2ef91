/*
 * Shows a medication's refill details in a scrollable tab, in sections for the pharmacy, the med
 * refill, the refill history, the managed-by-pharmacy notice and the created and edited stamps.
 * refreshView reads the Medication from mViewerTabCallbacks, builds a formatted string for each
 * field, and hides any field whose string is empty. It then passes to ViewUtils.setFirstVisible,
 * for each section root, whether any field in that section got text. A child
 * MedicationRefillRemindersEditFragment, attached in onCreateView, owns the refill-reminder
 * editing; contentHasChanged, resolveContent and reloadContent delegate to it. Both click
 * listeners in this package end in onCallPharmacy, which dials the pharmacy phone.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRefillRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import org.joda.time.LocalDate;

public class MedicationViewerTabRefillInfo extends BaseMedicationViewerTab implements MedicationRefillRemindersEditFragment.Callbacks {

    /**
     * Used as the report tag when contentHasChanged finds no child reminders fragment.
     */
    public static final String TAG = MedicationViewerTabRefillInfo.class.getCanonicalName();

    @BindView(R.id.module_medication_viewer_tab_refill_info_root) NestedScrollView mScrollRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_root) View mPharmacyRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_prescribed_by) TextView mPrescribedBy;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity) TextView mRxAndQuantity;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_prescription_written_on) TextView mPrescriptionWrittenOn;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_expires_on) TextView mExpiresOn;

    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_root) View mMedRefillRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_filled_by) TextView mFilledBy;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist) TextView mCallYourPharmacist;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_pharmacy_phone) SpannableTextView mPharmacyPhone;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_reminder_root) LinearLayout mRefillReminderRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_med_autorefill) TextView mAutoRefillStatus;
    @BindView(R.id.module_medication_viewer_tab_managed_by_cz) TextView mManagedByCzTxt;

    @BindView(R.id.module_medication_viewer_tab_created_on) TextView mCreatedOn;
    @BindView(R.id.module_medication_viewer_tab_edited_on) TextView mEditedOn;

    @BindView(R.id.module_medication_viewer_tab_refill_history_root) View mHistoryRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_history_last_filled_text) TextView mLastFilledText;
    @BindView(R.id.module_medication_viewer_tab_refill_history_last_ordered_on_text) TextView mLastOrderedOnText;

    /**
     * Set in onCreateView, either by reusing the fragment already registered under its tag or by
     * creating a new one; the other lifecycle hooks read it afterwards.
     */
    private MedicationRefillRemindersEditFragment mMedicationRefillRemindersEditFragment;
    /**
     * Created with the fragment; its scrollable view is attached only in onCreateView, so
     * getScrollableContainer returns it without a target before then.
     */
    private final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    /**
     * Built once in onCreate from mColorReport and reused on every refresh to colour the whole
     * expired-on text.
     */
    private ForegroundColorSpan mForegroundColorReportSpan;
    /**
     * Passed to mPharmacyPhone whenever it is spannified, so a tap on the linked number reaches
     * onCallPharmacy.
     */
    private SpannableTextView.ClickifyListener mPharmacyPhoneListener;

    // ========================================================================================== //
    // CONSTRUCTOR
    // ========================================================================================== //

    public MedicationViewerTabRefillInfo() {
        super();
    }

    // ========================================================================================== //
    // FACTORY
    // ========================================================================================== //

    public static MedicationViewerTabRefillInfo newInstance(Uri uri) {
        // The URI is stored under KEY_FRAGMENT_URI_ARG in the arguments Bundle, so it survives
        // fragment recreation; onCreateView later hands getUri() to the child reminders fragment.
        MedicationViewerTabRefillInfo fragment = new MedicationViewerTabRefillInfo();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    // ========================================================================================== //
    // LIFECYCLE
    // ========================================================================================== //

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_viewer_tab_refill_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because it reads mColorReport from the base class.
        mForegroundColorReportSpan = new ForegroundColorSpan(mColorReport);
        mPharmacyPhoneListener = new PharmacyPhoneClickListener(this);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mScrollRoot is used right after this call, so the base onCreateView must already have
        // inflated getLayoutId() and bound the views.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mScrollRoot.setNestedScrollingEnabled(true);
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot);

        final FragmentManager fragmentManager = getChildFragmentManager();
        // Looking the fragment up by tag first means that after recreation, when the child
        // FragmentManager restores the old fragment, that instance is reused instead of a second
        // copy being added to the container.
        mMedicationRefillRemindersEditFragment = (MedicationRefillRemindersEditFragment) fragmentManager.findFragmentByTag(MedicationRefillRemindersEditFragment.TAG);
        if (mMedicationRefillRemindersEditFragment == null) {
            mMedicationRefillRemindersEditFragment = MedicationRefillRemindersEditFragment.newInstance(getUri());
            // commit() is asynchronous, so the child is only scheduled for attachment here; the
            // reference is kept at once all the same.
            fragmentManager.beginTransaction().add(R.id.module_medication_viewer_tab_refill_med_refill_reminder_container, mMedicationRefillRemindersEditFragment, MedicationRefillRemindersEditFragment.TAG).commit();
        }

		return rootView;
	}

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    // ========================================================================================== //
    // UI
    // ========================================================================================== //

    @Override
    protected boolean contentHasChanged() {
        boolean contentHasChanged = false;
        if (mMedicationRefillRemindersEditFragment != null) {
            contentHasChanged = mMedicationRefillRemindersEditFragment.isChanged();
        } else {
            CareDroidBugReport.reportWithException(TAG, "Serious issue while trying to start persisting med refill reminders changes in the DB", new Exception("Serious issue while trying to start persisting med refill reminders changes in the DB"));
        }
        return contentHasChanged;
    }

    @Override
    protected void reloadContent() {
        // Has no null check, so it assumes onCreateView has already set the child fragment.
        mMedicationRefillRemindersEditFragment.refreshView();
    }

    @Override
    protected boolean resolveContent() {
        boolean contentHasChanged = false;
        final Medication medication = mViewerTabCallbacks.getMedication();
        if (medication != null && mMedicationRefillRemindersEditFragment != null) {
            contentHasChanged = mMedicationRefillRemindersEditFragment.resolveRefillReminderModification(medication);
        }
        return contentHasChanged;
    }
	// ====================================================================================== //
	// DATA
	// ====================================================================================== //

    @Override
    protected void refreshView() {
        Medication medication = mViewerTabCallbacks.getMedication();
        if (medication != null) {

            // ################ PHARMACY
            boolean lockedByPharmacy = medication.isLockedByPharmacy();

            String prescribedByEntry = medication.getPrescribedBy();
            String prescriptionNumber = medication.getPrescriptionNumber();
            String prescribedOn = medication.getPrescribedOn();
            String expiresOn = medication.getDrugExpiresOn();
            String quantity = medication.getQuantity();

            boolean hasPrescriptionNumber = !TextUtils.isEmpty(prescriptionNumber);
            boolean hasQuantity = !TextUtils.isEmpty(quantity);

            String prescribedBy = null;
            String rxAndQuantity = null;
            String prescriptionWrittenOn = null;
            SpannableString expiresOnSpannableString = null;

            if (!TextUtils.isEmpty(prescribedByEntry)) {
                prescribedBy = getString(R.string.module_medication_viewer_tab_refill_pharmacy_prescribed_by, prescribedByEntry);
            }

            // Picks one of three formats by which values are present; for example, number "123"
            // with an empty quantity takes the rx-only branch, and both empty leaves the text null
            // so the field is hidden.
            if (hasPrescriptionNumber && hasQuantity) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity, prescriptionNumber, quantity);
            } else if (hasPrescriptionNumber) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_only, prescriptionNumber);
            } else if (hasQuantity) {
                rxAndQuantity = getString(R.string.module_medication_viewer_tab_refill_pharmacy_quantity_only, quantity);
            }

            if (!TextUtils.isEmpty(prescribedOn)) {
                prescriptionWrittenOn = formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_prescription_written_on, prescribedOn);
            }

            if (!TextUtils.isEmpty(expiresOn)) {
                // The drawable is set on both branches because the view is reused across
                // refreshes; without the clearing call, a warning icon from an expired state would
                // remain after the medication stops being expired.
                if (medication.isExpired()) {
                    mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(mWarningDrawable, null, null, null);
                    expiresOnSpannableString = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expired_on, expiresOn));
                    // Colours the full string, from index 0 to its length, with the shared
                    // report-colour span.
                    expiresOnSpannableString.setSpan(mForegroundColorReportSpan, 0, expiresOnSpannableString.length(), 0);
                } else {
                    mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    expiresOnSpannableString = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expires_on, expiresOn));
                }
            }

            // The pharmacy section counts as present if any of its four fields has text; |= still
            // runs every handleTextField call, so each field's visibility is updated even after
            // one returns true.
            boolean hasPharmacyInfo = handleTextField(mPrescribedBy, prescribedBy);
            hasPharmacyInfo |= handleTextField(mRxAndQuantity, rxAndQuantity);
            hasPharmacyInfo |= handleTextField(mPrescriptionWrittenOn, prescriptionWrittenOn);
            hasPharmacyInfo |= handleTextField(mExpiresOn, expiresOnSpannableString);

            ViewUtils.setFirstVisible(hasPharmacyInfo, mPharmacyRoot);

            // ################ MED REFILL
            String filledBy = medication.getFilledBy();
            String filledByPhone = medication.getFilledByPhone();

            String filledByEntry = null;
            String callPharmacistEntry = null;
            String nonCzOrderPhone = null;

            if (!TextUtils.isEmpty(filledBy)) {
                filledByEntry = getString(R.string.module_medication_viewer_tab_refill_med_refill_filled_by, filledBy);
            }

            // The same phone goes to only one view: when the pharmacy locks the medication it
            // shows as the call-your-pharmacist text, which the binding makes clickable; otherwise
            // it becomes a linked number in mPharmacyPhone.
            if (!TextUtils.isEmpty(filledByPhone)) {
                if (lockedByPharmacy) {
                    callPharmacistEntry = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_cz_pharm, filledByPhone);
                } else {
                    nonCzOrderPhone = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_non_cz_pharm, filledByPhone);
                }
            }

            boolean hasMedRefillData = handleTextField(mFilledBy, filledByEntry);
            hasMedRefillData |= handleTextField(mCallYourPharmacist, callPharmacistEntry);

            SpannableString autoRefillSpanEntry = null;
            // mAutoRefill is tested for null before the branches below unbox it; null leaves the
            // entry empty and the field hidden.
            if (medication.isLockedByPharmacy() && medication.mAutoRefill != null) {

                String autoRefillEntry;
                if (medication.mAutoRefill) { autoRefillEntry = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.ON)); }
                else { autoRefillEntry = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.OFF)); }
                autoRefillSpanEntry = new SpannableString(autoRefillEntry);
                // Bolds from character 13 to the end, so the localized autorefill format must
                // yield at least 13 characters, or setSpan throws, and the ON/OFF part must start
                // at or after that offset to be the bold part.
                autoRefillSpanEntry.setSpan(new StyleSpan(Typeface.BOLD), 13, autoRefillSpanEntry.length(), 0);
            }

            // The reminder block shows only for a really active medication with
            // mShowRefillReminder set, and the child is refreshed only in that case.
            boolean displayRefillReminder = medication.isReallyActive() && medication.mShowRefillReminder;

            if (displayRefillReminder) {
                mMedicationRefillRemindersEditFragment.refreshView();
            }

            ViewUtils.setFirstVisible(displayRefillReminder, mRefillReminderRoot);

            // The raw filledByPhone is the link target inside nonCzOrderPhone; spannify runs only
            // when that text is non-empty, which is the case only for medications not locked by
            // the pharmacy.
            hasMedRefillData |= handleSpannableTextField(mPharmacyPhone, nonCzOrderPhone, mColorAccent, true, mPharmacyPhoneListener, new String[]{filledByPhone});
            hasMedRefillData |= handleTextField(mAutoRefillStatus, autoRefillSpanEntry);

            // A visible reminder block alone keeps the refill section shown, even when every text
            // field in it is empty.
            hasMedRefillData |= displayRefillReminder;

            ViewUtils.setFirstVisible(hasMedRefillData, mMedRefillRoot);

            // ################ REFILL HISTORY
            String lastFilledOn = medication.getLastFilledOn();
            String refillsExpireOn = medication.getRefillsExpireOn();
            String refillsOrderedOn = medication.getRefillsOrderedOn();
            String refillsRemaining = medication.getRefillsRemaining();

            String refillsRemainingEntry = refillsRemaining;
            // Only a value that IntExt.isInteger accepts is parsed and turned into a plural
            // phrase, e.g. "3" picks the plural form for quantity 3 and inserts "3"; any other
            // non-empty text is shown as is.
            if (!TextUtils.isEmpty(refillsRemaining) && IntExt.isInteger(refillsRemaining)) {
                final int parsedInt = Integer.parseInt(refillsRemaining);
                refillsRemainingEntry = getResources().getQuantityString(R.plurals.module_medication_viewer_tab_refill_history_refills_remaining, parsedInt, refillsRemaining);
            }

            boolean hasLastFilledOn = !TextUtils.isEmpty(lastFilledOn);
            boolean hasRefillsRemaining = !TextUtils.isEmpty(refillsRemainingEntry);
            boolean hasRefillsExpireOnData = !TextUtils.isEmpty(refillsExpireOn);
            boolean hasRefillsOrderedOnData = !TextUtils.isEmpty(refillsOrderedOn);

            String lastFilledText = null;
            String lastOrderedOnText = null;

            // Branches are tried from the most data to the least, and every branch needs the
            // refills-expire date; for example, a last-filled date and refills remaining with no
            // expire date give no text, so the line is hidden.
            if (hasLastFilledOn && hasRefillsRemaining && hasRefillsExpireOnData) {
                // Joda's LocalDate string constructor parses an ISO date and throws
                // IllegalArgumentException on text it cannot parse.
                LocalDate lastFilledDate = new LocalDate(lastFilledOn);
                LocalDate refillsExpireDate = new LocalDate(refillsExpireOn);
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_refills_remaining_until_text, DateUtils.formatShortDate(lastFilledDate), refillsRemainingEntry, DateUtils.formatShortDate(refillsExpireDate));
            } else if (hasRefillsRemaining && hasRefillsExpireOnData) {
                LocalDate refillsExpireDate = new LocalDate(refillsExpireOn);
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_refills_remaining_until_text, refillsRemainingEntry, DateUtils.formatShortDate(refillsExpireDate));
            } else if (hasLastFilledOn && hasRefillsExpireOnData) {
                LocalDate lastFilledDate = new LocalDate(lastFilledOn);
                LocalDate refillsExpireDate = new LocalDate(refillsExpireOn);
                lastFilledText = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_expires_on_text, DateUtils.formatShortDate(lastFilledDate), DateUtils.formatShortDate(refillsExpireDate));
            } else if (hasRefillsExpireOnData) {
                lastFilledText = formatDate(R.string.module_medication_viewer_tab_refill_history_expires_on_text, refillsExpireOn);
            }

            // The last-ordered line does not depend on the other history values and appears
            // whenever its date is non-empty.
            if (hasRefillsOrderedOnData) {
                lastOrderedOnText = formatDate(R.string.module_medication_viewer_tab_refill_history_last_ordered_on_text, refillsOrderedOn);
            }

            boolean hasHistoryData = handleTextField(mLastFilledText, lastFilledText);
            hasHistoryData |= handleTextField(mLastOrderedOnText, lastOrderedOnText);
            // The history section root follows whether either of its two lines got text.
            ViewUtils.setFirstVisible(hasHistoryData, mHistoryRoot);

            // ################ MANAGED BY PHARMACY
            ViewUtils.setFirstVisible(medication.isLockedByPharmacy(), mManagedByCzTxt);

            // ################ CREATED ON / EDITED ON
            String createdOnText = getCreatedOnText();
            // The text is set even when empty, and the view is then shown only if that text is
            // non-empty.
            mCreatedOn.setText(createdOnText);
            ViewUtils.setFirstVisible(!TextUtils.isEmpty(createdOnText), mCreatedOn);

            String editedOnText = getEditedOnText();
            mEditedOn.setText(editedOnText);
            ViewUtils.setFirstVisible(!TextUtils.isEmpty(editedOnText), mEditedOn);
        }
    }

    @OnClick(R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist)
    public void onCallPharmacy() {
        Analytics.getInstance().trackEvent(
                Analytics.Event.builder()
                        .featureUsed("Contact pharmacist")
                        .action("Clicked")
                        .customProperty("Source", "Med details")
                        .build());
        final Medication medication = getMedication();
        if (medication != null) {
            String filledByPhone = medication.getFilledByPhone();
            if (!TextUtils.isEmpty(filledByPhone)) {
                startActivity(IntentUtils.newDialIntent(filledByPhone));
            }
        }
    }

    // ====================================================================================== //
	// UTILS
	// ====================================================================================== //

    private boolean handleSpannableTextField(@NonNull SpannableTextView textView, CharSequence entry, @ColorInt int color, boolean underline, @Nullable SpannableTextView.ClickifyListener listener, @NonNull String... linkItems) {
        boolean isFieldHandled = handleTextField(textView, entry);
        if (isFieldHandled) {
            textView.spannify(color, underline, listener, linkItems);
        }
        return isFieldHandled;
    }

    /**
     * Returns true only when the entry is non-empty, and then shows it; otherwise it sets the view
     * to GONE and leaves its old text in place, hidden.
     */
    private boolean handleTextField(@NonNull TextView textView, CharSequence entry) {
        boolean isFieldHandled;
        if (!TextUtils.isEmpty(entry)) {
            isFieldHandled = true;
            textView.setVisibility(View.VISIBLE);
            textView.setText(entry);
        } else {
            isFieldHandled = false;
            textView.setVisibility(View.GONE);
        }
        return isFieldHandled;
    }

	// ====================================================================================== //
	// GETTERS / SETTERS
	// ====================================================================================== //

	@Override
	public Medication getMedication() {
		return mViewerTabCallbacks.getMedication();
	}

    @Override
    public String getAnalyticsName() {
        return "Refill Info";
    }
}
