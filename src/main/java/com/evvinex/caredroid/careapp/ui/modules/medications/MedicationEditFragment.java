/*
 * Edits one medication record for a person: it copies the draft into the form fields, copies the
 * fields back on save, checks that a name is present, and stores the record on a content worker
 * before choosing where the module goes next. BaseEditFragment drives the draft lifecycle, and
 * this class supplies the empty draft, the restore, the read-back, the validation, the commit
 * stamps and the save. Background work is started through Content.Edit under loader ids, and its
 * results come back as Otto events that the @Subscribe methods match by those ids. Each restore
 * also starts two lookups: contact names for the autocomplete fields, and scan-status metadata
 * that decides whether the take-photos card stays visible. Launch options arrive as a Parameters
 * parcel carried inside the fragment URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.analytics.ExternalAnalytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.AutofillPhoneTask;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.CreateSyntheticsTask;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the edit action of the medications module, and listens for item clicks on the
 * pharmacy autocomplete to offer phone autofill.
 */
@ModuleFragment(name = "medications", action = "edit")
public class MedicationEditFragment extends BaseEditFragment<Medication> implements AdapterView.OnItemClickListener {

    /**
     * Result codes for buildModuleResultUri, chained so they run 0 to 4. RESULT_NONE and
     * RESULT_FAILED have no case there and so yield a null URI.
     */
    private static final int RESULT_NONE = 0;
    private static final int RESULT_FAILED = RESULT_NONE + 1;
    private static final int RESULT_OPEN_SCAN_APP = RESULT_FAILED + 1;
    private static final int RESULT_SHOW_IN_APP_NOTIFICATION = RESULT_OPEN_SCAN_APP + 1;
    private static final int RESULT_OPEN_MED_SCHEDULE = RESULT_SHOW_IN_APP_NOTIFICATION + 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
    }

    /**
     * Used as the prefix for the argument key and the loader ids below, and as the tag for bug
     * reports.
     */
    public static final String TAG = MedicationEditFragment.class.getSimpleName();

    public static final String KEY_PARAMETERS = Authorities.keyName(TAG, "parameters");

    /**
     * Ids that tag background work, so that the events handled below can be matched to the request
     * that started them.
     */
    static final long METADATA_LOADER_ID = Authorities.loaderId(TAG, "metadatasLoaderId");
    static final int CONTACTS_LOADER_ID = Authorities.loaderId(TAG, "contactsLoader");

    @BindView(R.id.module_medication_edit_general_card)
    View mGeneralCardView;

    @BindView(R.id.module_medication_edit_locked_root)
    LinearLayout mLockedRoot;

    @BindView(R.id.module_medication_edit_locked_header_description)
    TextView mLockedHeaderDescription;

    @BindView(R.id.module_medication_edit_locked_header_contact_pharmacist)
    SpannableTextView mLockedHeaderContactPharmacist;

    @BindView(R.id.module_medication_edit_name_edit)
    AutoCompleteTextView mNameEdit;

    @BindView(R.id.module_medication_edit_property_expire_on_date_picker)
    DatePickerView mExpireOnPicker;

    @BindView(R.id.module_medication_edit_property_effective_spinner)
    CZTextInputLayoutSpinner mEffectiveSpinner;

    @BindView(R.id.module_medication_edit_property_allergic_spinner)
    CZTextInputLayoutSpinner mAllergicSpinner;

    @BindView(R.id.module_medication_edit_property_start_date_picker)
    DatePickerView mStartOnPicker;

    @BindView(R.id.module_medication_edit_property_end_date_picker)
    DatePickerView mEndOnPicker;

    @BindView(R.id.module_medication_edit_property_active_check)
    CheckBox mActiveCheck;

    @BindView(R.id.module_medication_edit_dosage_edit)
    ClearEditText mDosageEdit;

    @BindView(R.id.module_medication_edit_instruction_edit)
    ClearEditText mInstructionEdit;

    @BindView(R.id.module_medication_edit_prescription_remarks_edit)
    ClearEditText mRemarksEdit;

    @BindView(R.id.module_medication_edit_prescription_date_picker)
    DatePickerView mPrescribedOnDatePicker;

    @BindView(R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker)
    DatePickerView mWhenLastFilledPicker;

    @BindView(R.id.module_medication_edit_prescription_refill_ordered_on_date_picker)
    DatePickerView mRefillOrderedOnPicker;

    @BindView(R.id.module_medication_edit_prescription_refills_left_edit)
    ClearEditText mRefillLeftEdit;

    @BindView(R.id.module_medication_edit_prescription_refill_expires_on_date_picker)
    DatePickerView mRefillExpireOnPicker;

    @BindView(R.id.module_medication_edit_prescription_quantity_edit)
    ClearEditText mQuantityEdit;

    @BindView(R.id.module_medication_edit_prescription_number_edit)
    ClearEditText mNumberEdit;

    @BindView(R.id.module_medication_edit_who_prescribe_it_edit)
    AutoCompleteTextView mWhoPrescribeEdit;

    @BindView(R.id.module_medication_edit_what_is_for_edit)
    ClearEditText mWhatIsForEdit;

    @BindView(R.id.module_medication_edit_where_you_get_it_edit)
    AutoCompleteTextView mWhereYouGetEdit;

    @BindView(R.id.module_medication_edit_phone_edit)
    ClearEditText mPhoneEdit;

    @BindView(R.id.module_medication_edit_prescription_card)
    View mPrescriptionCardView;

    @BindView(R.id.module_medication_edit_prescription_card_2)
    View mPrescriptionCard2View;

    @BindView(R.id.module_medication_edit_infos_card)
    View mInfoCardView;

    @BindView(R.id.module_medication_edit_take_photos_pict)
    ImageView mTakePhotosBton;

    @BindView(R.id.module_medication_edit_take_photos_card)
    View mTakePhotosBtonRoot;

    @BindView(R.id.module_medication_edit_scroll_root)
    ScrollView mScrollRootView;

    private int mColorAccent;

    /**
     * Module settings. They hold the camera-unavailable flag, the type-it-manually flag and the
     * medications-added counter.
     */
    MedicationLocalSettings mSettings;

    private String mContactPharmacistClickablePart;
    private SpannableTextView.ClickifyListener mContactPharmacistClickListener;

    /**
     * Records whether the name field was empty before a restore. Together with the draft's name,
     * it decides whether the keyboard opens automatically.
     */
    private boolean mFirstFieldWasEmpty;

    /**
     * Last scan-status metadata row loaded by onMetadataLoaded.
     */
    Metadata mMetadata = null;

    private PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher;

    /**
     * Holds tracked async tasks so that onDestroy can cancel them all at once.
     */
    final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Launch options read from the fragment URI in onCreateView. This is null when the URI carries
     * none, and every reader checks for that.
     */
    private Parameters mParameters;

    private WebView mAnalyticsWebview;

    /**
     * Contact names filled by the contacts loader. They are cleared before each query and used
     * both as the prescriber suggestions and as the head of the pharmacy suggestions.
     */
    List<String> mNames = new ArrayList<>();

    private MedicationBindingComponent mDataBindingComponent;
    private MedicationEditBinder mDataBindingUtil;

    View mContentView;

    /**
     * The fragment is retained, so the same instance and its fields, such as mParameters and
     * mTracker, survive activity recreation while its views are rebuilt.
     */
    public static MedicationEditFragment newInstance(Uri uri) {
        MedicationEditFragment fragment = new MedicationEditFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Runs only when the instance is first created, because a retained fragment skips onCreate
        // on later activity recreations.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
        mColorAccent = CareDroidTheme.getInstance().getAccentColor();

        mContactPharmacistClickablePart = getString(R.string.module_medication_edit_locked_contact_pharmacist_clickable_part);

        // Listener attached to the clickable part of the locked header when a pharmacy-locked
        // draft is restored.
        mContactPharmacistClickListener = new MedicationEditFragmentContactPharmacistClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId(). The views bound below are used right after this
        // call, so they must be ready by then.
        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        mDataBindingComponent = getBindingComponent();

        // Data binding on the same view uses the medication binding component. Its adapter
        // supplies the ViewConstraints used in prepareViewConstraints and is cleaned up in
        // onDestroyView.
        mDataBindingUtil = DataBindingUtil.bind(mContentView, mDataBindingComponent);

        mTakePhotosBton.setColorFilter(getResources().getColor(R.color.grey_500));

        // First pass shows the card only for the add action. It is refined further down once the
        // parameters are known.
        mTakePhotosBtonRoot.setVisibility(ModuleUri.isActionAdd(getUri()) ? View.VISIBLE : View.GONE);

        // Suggestions appear after a single typed character in each autocomplete field.
        mNameEdit.setThreshold(1);
        mWhoPrescribeEdit.setThreshold(1);
        mWhereYouGetEdit.setThreshold(1);
        // Picking a pharmacy suggestion triggers onItemClick, which may fill in the phone number.
        mWhereYouGetEdit.setOnItemClickListener(this);

        // The watcher is kept in a field so that onDestroyView can remove the same instance.
        mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneEdit.addTextChangedListener(mPhoneNumberFormattingTextWatcher);

        mAnalyticsWebview = (WebView) mContentView.findViewById(ExternalAnalytics.getWebviewId());
        ExternalAnalytics.initialize(mAnalyticsWebview);

        // Null when the URI has no parameters under KEY_PARAMETERS.
        mParameters = ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);

        boolean showAddPhotoButton = ModuleUri.isActionAdd(getUri());

        // For example, an add action launched after a camera failure hides the card even though
        // the action alone would show it.
        if (mParameters != null) {
            showAddPhotoButton = showAddPhotoButton && !mParameters.mCameraUnavailable;
        }

        ViewUtils.setFirstVisible(showAddPhotoButton, mTakePhotosBtonRoot);

        return mContentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_edit;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels here rather than in onDestroyView, because the retained instance outlives its
        // views and tasks may span a rebuild.
        mTracker.cancelAll();
    }

    @Override
    public void onDestroyView() {
        // Removed before the base class tears the view down, so the old field does not keep the
        // watcher.
        mPhoneEdit.removeTextChangedListener(mPhoneNumberFormattingTextWatcher);

        super.onDestroyView();

        // Skipped when the binding was never set up, so there is nothing to clean or unbind.
        if (mDataBindingUtil != null && mDataBindingComponent != null) {
            mDataBindingComponent.getBindingAdapter().cleanup();
            mDataBindingUtil.unbind();
        }

    }

    /**
     * Asks the host to close the editor and send a result URI. That URI opens the medication
     * scanner, or a fresh add form when the camera is flagged unavailable.
     */
    @OnClick(R.id.module_medication_edit_take_photos_card)
    void onTakePhotosCardClicked() {
        Analytics.getInstance().trackItemInitialized("Medication", "Form header", "Form", "Camera");

        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(buildModuleResultUri(RESULT_OPEN_SCAN_APP)).forPerson(getUri())
                .on("medications").build());
    }

    /**
     * Launch options passed to this editor inside its URI under KEY_PARAMETERS and read back in
     * onCreateView.
     */
    public static class Parameters implements Parcelable {

        public static class Builder {

            private Parameters mParameters = new Parameters();

            private Builder() {
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            /**
             * Returns the same instance every time, so calls made on the builder after build()
             * still change the returned object.
             */
            public Parameters build() {
                return mParameters;
            }

            /**
             * When set, this URI replaces the computed one after a successful save and is also
             * sent on cancel.
             */
            public Builder withOverridenModuleResultUri(Uri moduleResultUri) {
                mParameters.mOverridenModuleResultUri = moduleResultUri;
                return this;
            }

            public Builder withTypeInstead(boolean typeInstead) {
                mParameters.mTypeInsteadAsked = typeInstead;
                return this;
            }

            /**
             * Hides the take-photos card in onCreateView and blocks it from reappearing in
             * onMetadataLoaded.
             */
            public Builder withCameraFailure() {
                mParameters.mCameraUnavailable = true;
                return this;
            }

            /**
             * Field to focus after restore. Only "purpose" and "remarks" map to views in
             * getScrollToView.
             */
            public Builder withScrollTo(String fieldId) {
                mParameters.mScrollTo = fieldId;
                return this;
            }
        }

        public static final Parcelable.Creator<Parameters> CREATOR = new MedicationEditFragmentParametersCreator();

        private String mScrollTo;
        private Uri mOverridenModuleResultUri;
        private boolean mTypeInsteadAsked;
        private boolean mCameraUnavailable = false;

        private Parameters() {
        }

        protected Parameters(Parcel in) {
            mOverridenModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mTypeInsteadAsked = in.readByte() == 1;
            mCameraUnavailable = in.readByte() != 0;
            mScrollTo = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mOverridenModuleResultUri, flags);
            dest.writeByte(mTypeInsteadAsked ? (byte) 1 : (byte) 0);
            dest.writeInt(mCameraUnavailable ? 1 : 0);
            dest.writeString(mScrollTo);
        }
    }

    /**
     * Autofills the phone only while the phone field is empty, so a number the user typed is never
     * overwritten. The lookup uses the pharmacy text after the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (TextUtils.isEmpty(mPhoneEdit.getTrimmedText())) {
            final AutofillPhoneTask task = new AutofillPhoneTask(getBaseActivity(), getUri(), mPhoneEdit, mWhereYouGetEdit.getText().toString());
            task.executeSerial();
        }
    }

    /**
     * Same autofill as onItemClick, but triggered when the pharmacy field loses focus, so typed
     * names without picking a suggestion are also looked up.
     */
    @OnFocusChange(R.id.module_medication_edit_where_you_get_it_edit)
    void onWhereDidYouGetEditFocusChanged(View v, boolean gainFocus) {
        if (!gainFocus && mPhoneEdit != null && TextUtils.isEmpty(mPhoneEdit.getTrimmedText())) {
            final AutofillPhoneTask task = new AutofillPhoneTask(getBaseActivity(), getUri(), mPhoneEdit, mWhereYouGetEdit.getText().toString());
            task.executeSerial();
        }
    }

    /**
     * Opens a new inbox message for the same person, with a subject built from the stored draft
     * name rather than the current text in the name field.
     */
    public void onContactPharmacyClicked() {

        String subject = String.format(
                getString(R.string.module_medication_edit_locked_contact_pharmacist_subject),
                mDraft.getName()
        );

        Uri inboxUri = ModuleUri.performActionAdd()
                .withStringArgument(subject, "subject")
                .forPerson(getUri())
                .on("inbox")
                .build();

        mCallback.onModuleActionAsked(inboxUri);

        Analytics.getInstance().trackEvent(
                Analytics.Event.builder().featureUsed("Contact pharmacist").action("Clicked").customProperty("Source", "Edit Medication")
                        .build()
        );
    }

    /**
     * Clears the old names before the loader refills them. The result arrives as a
     * ContentOperationEvent with CONTACTS_LOADER_ID, and onMedicationStoreEvent then calls
     * bindAutocompleteAdapters.
     */
    private void startAutocompleteAdaptersQuery() {
        mNames.clear();

        final long currentUserId = ModuleUri.getPersonId(getUri());

        final Content.Edit edit = Content.getInstance().getEdit();
        edit.perform(CONTACTS_LOADER_ID, new MedicationEditFragmentContactNamesLoader(this, currentUserId));
    }

    /**
     * The loader event can arrive after the view was destroyed or the fragment detached, because
     * the instance is retained, so binding stops in either case.
     */
    private void bindAutocompleteAdapters() {
        if (getView() == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        BoldArrayAdapter contacts = new BoldArrayAdapter(getBaseActivity(), android.R.layout.simple_list_item_1, mNames);

        String[] pharmaciesAutocompleteStrings = getResources().getStringArray(R.array.medications_pharmacy_list);
        // LinkedHashSet keeps contact names first, then pharmacy entries, and drops duplicates.
        // For example, names [A, B] and pharmacies [B, C] give A, B, C.
        Set<String> concatenation = new LinkedHashSet<>(mNames);
        concatenation.addAll(Arrays.asList(pharmaciesAutocompleteStrings));
        BoldArrayAdapter pharmacies = new BoldArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, concatenation);

        mWhoPrescribeEdit.setAdapter(contacts);
        mWhereYouGetEdit.setAdapter(pharmacies);
    }

    /**
     * Queries the metadata rows of type medication_scans_status. The result arrives as a
     * RestoreContentEvent with METADATA_LOADER_ID, handled in onMetadataLoaded.
     */
    private void reloadMedicationScansStatus() {
        try {
            Content.getInstance().getEdit();
            // Avoids starting a second load while one under the same id is still running.
            if (Content.Edit.hasLoadTask(METADATA_LOADER_ID)) {
                // Already doing it
                return;
            }

            Content content = content();
            MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);

            QueryBuilder builder = metadataDao.queryBuilder();
            builder.where().eq("type", "medication_scans_status");

            content.getEdit().load(METADATA_LOADER_ID, Metadata.class, builder, null);
        }
        catch (SQLException e) {
            // A query failure is reported, not thrown, so the card keeps whatever visibility it
            // already had.
            CareDroidBugReport.reportWithException(TAG, "Failed to query metadata", e);
        }
    }


    /**
     * Reloads scan status only when a sync reaches 100 percent with no error result, and only for
     * the person in this fragment's URI.
     */
    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event) {
        new StringBuilder("onSyncMedicationScanStatusChanged(): event: ").append(event);

        if (event.getProgress() == 100
                && CareDroidException.isNull(event.getResult())) {
            if (event.getLocalId() == ModuleUri.getPersonId(getUri())) {
                reloadMedicationScansStatus();
            }
        }
    }

    @Subscribe
    public void onMetadataLoaded(RestoreContentEvent event) {
        // RestoreContentEvent is shared by other loaders, so only the metadata load is handled. It
        // also needs a selected person to look up.
        if (event.getLoaderId() == METADATA_LOADER_ID) {
            if (event.isSuccess() && mPersonSelected != null) {
                mMetadata = (Metadata) event.getContent();

                if (mMetadata != null) {
                    // A null result from deserialize leaves the card's visibility unchanged.
                    ScansSession.BelovedsScanStatus status = ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());

                    if (status != null) {
                        // The status map may have no entry for the selected person; a missing
                        // entry gives a null here and counts as not active.
                        ScansSession.Status beloved = status.get(mPersonSelected.getId());

                        // The card shows only when all of these hold: the person's scan status is
                        // active, the action is add, the settings do not flag the camera, and the
                        // parameters do not flag a camera failure. For example, an active person
                        // on an edit action still hides it.
                        boolean isScanMedicationAvailableForThisBeloved =
                                beloved != null && beloved.mActive
                                        && ModuleUri.isActionAdd(getUri())
                                        && !mSettings.isCameraNotAvailable()
                                        && (mParameters == null || (mParameters != null && !mParameters.mCameraUnavailable));

                        ViewUtils.setFirstVisible(isScanMedicationAvailableForThisBeloved, mTakePhotosBtonRoot);
                    }
                }
            }
        }
    }

    /**
     * Requires the base class to have set both the selected person and the current user. New
     * medications start active, with medication and refill reminders shown.
     */
    @Override
    public Medication getEmptyDraft() {
        Medication medication = Medication.create(mPersonSelected.getLocalId());
        medication.setActive(true);
        medication.setPersonId(mPersonSelected.getId());
        medication.setAuthorId(mPersonYou.getId());

        medication.mShowMedReminders = true;
        medication.mShowRefillReminder = true;

        return medication;
    }

    @Override
    public void onDraftLoaded() {
        // nothing
    }

    /**
     * Does nothing until the view exists and a draft is loaded.
     */
    @Override
    public void restoreFieldsFromDraft() {
        if (!ensureView() || mDraft == null) {
            return;
        }

        // Captured before the name is overwritten below, because it must reflect the field's state
        // before this restore.
        mFirstFieldWasEmpty = TextUtils.isEmpty(mNameEdit.getText());

        mNameEdit.setText(mDraft.getName());
        mDosageEdit.setText(mDraft.getDosage());
        mInstructionEdit.setText(mDraft.getFrequency());
        mWhatIsForEdit.setText(mDraft.getPurpose());
        mWhoPrescribeEdit.setText(mDraft.getPrescribedBy());
        mWhereYouGetEdit.setText(mDraft.getFilledBy());
        mPhoneEdit.setText(mDraft.getFilledByPhone());

        mExpireOnPicker.setDate(mDraft.getDrugExpiresOn());
        mStartOnPicker.setDate(mDraft.getStartOn());
        mEndOnPicker.setDate(mDraft.getEndOn());

        mNumberEdit.setText(mDraft.getPrescriptionNumber());
        mPrescribedOnDatePicker.setDate(mDraft.getPrescribedOn());
        mQuantityEdit.setText(mDraft.getQuantity());
        mRefillLeftEdit.setText(mDraft.getRefillsRemaining());
        mRefillExpireOnPicker.setDate(mDraft.getRefillsExpireOn());
        mRefillOrderedOnPicker.setDate(mDraft.getRefillsOrderedOn());
        mWhenLastFilledPicker.setDate(mDraft.getLastFilledOn());

        mRemarksEdit.setText(mDraft.getRemarks());

        mActiveCheck.setChecked(mDraft.isActive());

        // Converts the stored boolean value to its spinner label. prepareDraftFromFields converts
        // the label back with stringToBoolStringValue.
        mEffectiveSpinner.setSelection(Formatter.boolValueToString(getActivity(), mDraft.getEffective()));
        mAllergicSpinner.setSelection(Formatter.boolValueToString(getActivity(), mDraft.getAllergic()));

        // Both async lookups are restarted on every restore, and their events update the card and
        // the autocomplete adapters later.
        reloadMedicationScansStatus();

        startAutocompleteAdaptersQuery();

        // Names autocomplete adapter
        BoldArrayAdapter names = new BoldArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.medications_autocomplete_list));
        mNameEdit.setAdapter(names);

        // Reveals the scroll root now that the fields are filled.
        ViewUtils.setFirstVisible(true, mScrollRootView);

        // For drafts locked by the pharmacy, the header wording depends on whether the medication
        // is really active. The clickable part is then bolded and made clickable in the accent
        // color.
        if (mDraft.isLockedByPharmacy()) {

            mLockedHeaderDescription.setText(
                    mDraft.isReallyActive() ?
                            R.string.module_medication_edit_locked_managed_by_cz :
                            R.string.module_medication_edit_locked_inactivated_by_cz
            );

            mLockedHeaderContactPharmacist.setText(
                    mDraft.isReallyActive() ?
                            R.string.module_medication_edit_locked_active_contact_pharmacist :
                            R.string.module_medication_edit_locked_inactive_contact_pharmacist
            );

            mLockedHeaderContactPharmacist.boldify(mColorAccent, mContactPharmacistClickablePart);
            mLockedHeaderContactPharmacist.clickify(mColorAccent, true, mContactPharmacistClickListener, mContactPharmacistClickablePart);
        }

        // Opens the keyboard only when the field was empty before and the draft name is also
        // empty, as for a new medication. The flag is cleared so this happens once.
        if (mFirstFieldWasEmpty && TextUtils.isEmpty(mNameEdit.getText())) {
            mFirstFieldWasEmpty = false;
            ViewUtils.showKeyboardDelayed(getContext(), mNameEdit);
        }

        // An unknown or empty field id gives no view, and nothing is focused.
        if (mParameters != null && !TextUtils.isEmpty(mParameters.mScrollTo)) {
            View scrollTo = getScrollToView(mParameters.mScrollTo);
            if (scrollTo != null) {
                ViewUtils.showKeyboardDelayed(getContext(), scrollTo);
            }
        }
    }

    /**
     * Maps a field id to its edit view. For example, "remarks" gives mRemarksEdit and "dosage"
     * gives null.
     */
    private View getScrollToView(String what) {
        ClearEditText view = null;

        if (!TextUtils.isEmpty(what)) {
            switch(what) {
                case "purpose":
                    view = mWhatIsForEdit;
                    break;
                case "remarks":
                    view = mRemarksEdit;
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    /**
     * For each constraint from the binding adapter, feeds in the draft's active and
     * locked-by-pharmacy values when the constraint declares them, then applies its visibility
     * inside the scroll root.
     */
    @Override
    public void prepareViewConstraints() {
        if (mDataBindingComponent != null && mDraft != null) {
            List<ViewConstraint> constraints = mDataBindingComponent.getBindingAdapter().getConstraints();

            if (constraints != null && !constraints.isEmpty()) {
                for (int i = 0; i < constraints.size(); ++i) {
                    ViewConstraint constraint = constraints.get(i);

                    if (constraint.hasConstraint("active")) {
                        constraint.appendTruthCondition("active", mDraft.isActive());
                    }

                    if (constraint.hasConstraint("locked_by_pharmacy")) {
                        constraint.appendTruthCondition("locked_by_pharmacy", mDraft.isLockedByPharmacy());
                    }

                    constraint.applyVisibility(mScrollRootView);
                }
            }
        }
    }

    @Override
    public MedicationBindingComponent getBindingComponent() {
        return new MedicationBindingComponent();
    }


    /**
     * Reverses restoreFieldsFromDraft: each field is trimmed or converted back into the draft.
     * Spinner labels become boolean strings, and date pickers give date strings.
     */
    @Override
    public void prepareDraftFromFields() {
        final String effective = Formatter.stringToBoolStringValue(getActivity(), mEffectiveSpinner.getSelectedItem());
        final String allergic = Formatter.stringToBoolStringValue(getActivity(), mAllergicSpinner.getSelectedItem());

        mDraft.setAllergic(allergic);
        mDraft.setActive(mActiveCheck.isChecked());

        mDraft.setDosage(mDosageEdit.getTrimmedText());
        mDraft.setDrugExpiresOn(mExpireOnPicker.getDateStr());
        mDraft.setEffective(effective);
        mDraft.setStartOn(mStartOnPicker.getDateStr());
        mDraft.setEndOn(mEndOnPicker.getDateStr());

        mDraft.setFilledBy(ClearEditText.getTrimmedText(mWhereYouGetEdit));
        mDraft.setFilledByPhone(mPhoneEdit.getTrimmedText());
        mDraft.setInstructions(mInstructionEdit.getTrimmedText());

        mDraft.setLastFilledOn(mWhenLastFilledPicker.getDateStr());

        mDraft.setName(ClearEditText.getTrimmedText(mNameEdit));

        mDraft.setPrescribedBy(ClearEditText.getTrimmedText(mWhoPrescribeEdit));
        mDraft.setPrescribedOn(mPrescribedOnDatePicker.getDateStr());
        mDraft.setPrescriptionNumber(mNumberEdit.getTrimmedText());

        mDraft.setPurpose(mWhatIsForEdit.getTrimmedText());
        mDraft.setQuantity(mQuantityEdit.getTrimmedText());

        mDraft.setRefillsOrderedOn(mRefillOrderedOnPicker.getDateStr());
        mDraft.setRefillsExpireOn(mRefillExpireOnPicker.getDateStr());
        mDraft.setRefillsRemaining(mRefillLeftEdit.getTrimmedText());
        mDraft.setRemarks(mRemarksEdit.getTrimmedText());

        // Computed last, so it sees the values just copied into the draft.
        mDraft.setIsReallyActive(mDraft.computeIsReallyActive());
    }

    /**
     * Only the name is required. A missing or invalid one shows an alert toast and blocks the
     * save.
     */
    @Override
    public boolean isDraftValid() {
        boolean valid = true;

        if (!ValidationUtils.isFieldIsValid(mDraft.getName())) {
            CareDroidToast.showTextResource(getActivity(), R.string.module_medication_edit_write_name, CareDroidToast.Style.ALERT);
            valid = false;
        }

        return valid;
    }


    @Override
    public void prepareDraftForCommit() {
        // One timestamp is used for both fields. The creation time is set only on the first
        // commit, while the update time and updater change on every commit.
        final String now = TimeUtils.nowUtcString();
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(now);
        }

        mDraft.setUpdateAt(now);
        mDraft.setUpdateAuthorId(mPersonYou.getId());
    }

    /**
     * Returns false while a save under the same id is still running, so repeated save taps do not
     * queue a second store. The result arrives as a ContentOperationEvent, and
     * onMedicationStoreEvent passes it to onDraftSaved.
     */
    @Override
    protected boolean saveDraftToDatabase() {
        content().getEdit();
        if (!Content.Edit.hasCustomTask(getDraftSaverId())) {
            showProgressDialog(false, getString(R.string.saving));

            content().getEdit().perform(getDraftSaverId(),
                    new StoreMedication(mPersonSelected, mDraft));

            // Runs alongside the store and passes on the prescriber, pharmacy and phone from the
            // draft.
            new CreateSyntheticsTask(getBaseActivity(), getUri(), mDraft.getPrescribedBy(),
                    mDraft.getFilledBy(), mDraft.getFilledByPhone()).executeSerial();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Worker step for the store: it writes the medication, reschedules all alarms so that
     * reminders follow the stored data, then notifies content observers. A SQLException propagates
     * to the runner.
     */
    private static class StoreMedication implements RunnableExt {

        private Medication medication;
        private Content content;

        StoreMedication(Person person, Medication medication) {
            this.medication = medication;
            content = Content.getInstance();
        }

        @Override
        public void run() throws SQLException {
            content.getSyncableDao(Medication.class, false).createOrUpdate(medication);
            AlertManager.getInstance().scheduleAllAlarms();
            content.getSyncableDao(Medication.class, true).notifyContentChanges();
        }
    }

    /**
     * Maps a result code to the URI the module opens next. The scan code falls back to a fresh add
     * form when the camera is flagged unavailable. Otherwise it clears the type-it-manually
     * setting as a side effect before opening the scanner.
     */
    private Uri buildModuleResultUri(@ResultType int type) {
        Uri result = null;

        switch (type) {

            case RESULT_OPEN_SCAN_APP:

                if (mSettings == null || mSettings.isCameraNotAvailable()) {
                    result = ModuleUri.performActionAdd()
                            .forPerson(getUri())
                            .on("medications")
                            .build();
                }
                else {
                    mSettings.setIsTypeItManually(false);
                    result = ModuleUri.performActionScanMedication()
                            .forPerson(getUri())
                            .on("medications")
                            .build();
                }
                break;

            case RESULT_SHOW_IN_APP_NOTIFICATION:
                result = ModuleUri.performResult("showNotification")
                        .forPerson(getUri())
                        .build();
                break;

            // Opens the viewer for the saved medication on its medication-info tab, keyed by the
            // draft's local id.
            case RESULT_OPEN_MED_SCHEDULE:
                result = ModuleUri.performActionViewer("showNotification")
                        .withStringArgument("tab_med_info", "selectTab")
                        .forPerson(getUri())
                        .on("medications")
                        .withId(mDraft.getLocalId())
                        .build();
                break;
            default:
                // Ignored.
                break;
        }

        return result;
    }

    /**
     * Dispatches by loader id. The draft saver's result goes to onDraftSaved, and a successful
     * contacts load binds the autocomplete adapters.
     */
    @Subscribe
    public void onMedicationStoreEvent(ContentOperationEvent event) {

        if (event.getLoaderId() == getDraftSaverId()) {
            onDraftSaved(event.isSuccess());
        }

        else if (event.getLoaderId() == CONTACTS_LOADER_ID) {

            if (event.isSuccess()) {
                bindAutocompleteAdapters();
            }
        }
    }

    /**
     * On success, an overriding URI from the parameters wins. Otherwise a draft with an empty id
     * opens the medication schedule, and one with an id shows the in-app notification. On failure,
     * RESULT_FAILED yields a null URI.
     */
    @Override
    public void onDraftSaved(boolean structureStillValid) {
        Uri moduleResultUri;

        if (structureStillValid) {
            if (mParameters != null && mParameters.mOverridenModuleResultUri != null) {
                moduleResultUri = mParameters.mOverridenModuleResultUri;
            }

            else {
                moduleResultUri = TextUtils.isEmpty(mDraft.getId()) ?
                        buildModuleResultUri(RESULT_OPEN_MED_SCHEDULE) :
                        buildModuleResultUri(RESULT_SHOW_IN_APP_NOTIFICATION);
            }
        }

        else {
            moduleResultUri = buildModuleResultUri(RESULT_FAILED);
        }

        onDraftSaved(structureStillValid, moduleResultUri);
    }

    /**
     * With an overriding URI, sends a close-cancelled action that carries it, for the same person
     * and entity. Without one, the base class handles the cancel.
     */
    @Override
    public void cancelEditFragment() {
        if (mParameters != null && mParameters.mOverridenModuleResultUri != null) {
            Uri moduleResultUri = mParameters.mOverridenModuleResultUri;

            mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                            .withModuleResultUri(moduleResultUri)
                            .forPerson(getUri())
                            .on(ModuleUri.getEntityName(getUri()))
                            .build()
            );
        }
        else {
            super.cancelEditFragment();
        }
    }

    /**
     * Sends the reminder count and labels, using "No reminder" when there are none, plus the
     * locked flag and, for edits, the editor. For example, two reminders give a count of 2 and two
     * labels. A JSONException skips the tracking entirely.
     */
    @Override
    public void logEntityAnalytics() {
        try {
            JSONObject properties = new JSONObject();

            JSONArray reminders = new JSONArray();
            int reminderCount = mDraft.getReminders().size();

            for (MedicationReminder reminder : mDraft.getReminders()) {
                reminders.put(reminderLabelForAnalytics(reminder));
            }

            if (reminderCount == 0) {
                reminders.put("No reminder");
            }

            properties.put("Reminders count", reminderCount);
            properties.put("Medication reminder", reminders);

            final String property = mIsNewEntity ? "Item added" : "Item edited";
            properties.put("Locked", mDraft.isLockedByPharmacy());

            if (!mIsNewEntity) {
                properties.put("Editor", "User");
            }

            Analytics.getInstance().trackModuleEvent(property, "Medication", properties);
            // Only new medications bump the module's added counter and notify the external
            // analytics web view.
            if (mIsNewEntity) {
                mSettings.incrementMedAdded();

                ExternalAnalytics.medicationAdded(mAnalyticsWebview);
            }
        }
        catch (JSONException ignored) {
        }
    }

    /**
     * Builds a label such as "formatted time | recurrence text" from the reminder's 24-hour time
     * and its recurrence rule.
     */
    private String reminderLabelForAnalytics(MedicationReminder reminder) {
        return String.format("%s | %s", Formatter.CZFormatter.getInstance().formatTimeFrom24H(reminder.getRemindAt()),
                EventRecurrenceUtils.formatRRule(getBaseActivity(), reminder.getRRule()));
    }
}
