/*
 * Shows the medication-info tab of the medication viewer. It fills labels and sections from the
 * Medication that mViewerTabCallbacks supplies, and hosts a MedicationRemindersEditFragment in the
 * anchor frame for reminder editing. It also starts a pharmacy refill load; when an Otto event
 * carrying OPTIONS_LOADER_ID arrives, the refill button text is set. refreshView reloads the
 * reminders child and then rebinds the fields, while contentHasChanged and resolveContent hand
 * change detection and reminder resolution to that child, so it must already be set up by
 * onCreateView. Taps on the refill button and on the empty notes or purpose placeholders become
 * ModuleUri actions passed to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class MedicationViewerTabMedInfo extends BaseMedicationViewerTab {
    /**
     * Canonical class name, used as the bug-report tag and as the seed for OPTIONS_LOADER_ID.
     */
    public static final String TAG = MedicationViewerTabMedInfo.class.getCanonicalName();
    /**
     * Id derived from TAG so the refill-options load can be recognised in onContentRestored and is
     * not queued twice in onViewCreated.
     */
    private static final int OPTIONS_LOADER_ID = Authorities.generateId(TAG, "options.loader.id");
    @BindView(R.id.module_medication_viewer_tab_allergic_title)
    TextView mAllergic;
    @BindView(R.id.module_medication_viewer_tab_allergic_or_ineffective_section)
    View mAllergicOrIneffectiveSection;
    @BindView(R.id.module_medication_viewer_tab_created_on)
    TextView mCreatedOn;
    @BindView(R.id.module_medication_viewer_tab_edited_on)
    TextView mEditedOn;
    @BindView(R.id.fragment_anchor)
    FrameLayout mFragmentAnchor;
    @BindView(R.id.module_medication_viewer_tab_history_ended_on)
    TextView mHistoryEndedOn;
    @BindView(R.id.module_medication_viewer_tab_history_section)
    LinearLayout mHistorySection;
    @BindView(R.id.module_medication_viewer_tab_history_started_on)
    TextView mHistoryStartedOn;
    @BindView(R.id.module_medication_viewer_tab_history_title)
    TextView mHistoryTitle;
    @BindView(R.id.module_medication_viewer_tab_inactivation_reason)
    TextView mInactivationReason;
    @BindView(R.id.module_medication_viewer_tab_inactivation_reason_section)
    View mInactivationReasonSection;
    @BindView(R.id.module_medication_viewer_tab_ineffective_title)
    TextView mIneffective;
    @BindView(R.id.module_medication_viewer_tab_instructions)
    TextView mInstructions;
    @BindView(R.id.module_medication_viewer_tab_instructions_labeled_section)
    LinearLayout mInstructionsLabeledSection;
    @BindView(R.id.module_medication_viewer_tab_instructions_labeled_title)
    TextView mInstructionsLabeledTitle;
    @BindView(R.id.module_medication_viewer_tab_instructions_section)
    LinearLayout mInstructionsSection;
    @BindView(R.id.module_medication_viewer_tab_labeled_instructions)
    TextView mLabeledInstructions;
    @BindView(R.id.module_medication_viewer_tab_managed_by_cz)
    TextView mManagedByCzTxt;
    @BindView(R.id.module_medication_viewer_tab_med_schedule_section)
    LinearLayout mMedScheduleSection;
    @BindView(R.id.module_medication_viewer_tab_med_schedule_title)
    TextView mMedScheduleTitle;
    /**
     * Reminders child fragment, found or created in setupReminderFragment; it stays null until
     * onCreateView runs, which is why every method using it checks for null first.
     */
    private MedicationRemindersEditFragment mMedicationRemindersEditFragment;
    @BindView(R.id.order_refill_button)
    Button mOrderRefillBtn;
    @BindView(R.id.order_refill_button_root)
    View mOrderRefillBtnRoot;
    /**
     * Built in onCreate with default_padding_normal on all four sides and passed to
     * PaddingTouchDelegate for the empty-state placeholders.
     */
    private Rect mPaddingRect;
    @BindView(R.id.module_medication_viewer_tab_personal_notes)
    TextView mPersonalNotes;
    @BindView(R.id.module_medication_viewer_tab_personal_notes_empty)
    View mPersonalNotesEmptyState;
    @BindView(R.id.module_medication_viewer_tab_personal_notes_section)
    LinearLayout mPersonalNotesSection;
    @BindView(R.id.module_medication_viewer_tab_personal_notes_title)
    TextView mPersonalNotesTitle;
    /**
     * Created in onCreate and run through Content's edit queue; it later supplies both the refill
     * button text and the make-offer URI.
     */
    private PharmacyRefillLoader mPharmacyRefillLoader;
    @BindView(R.id.module_medication_viewer_detail_med_info_scroll_root)
    NestedScrollView mScrollRoot;
    @BindView(R.id.module_medication_viewer_tab_started_ended_on)
    TextView mStartedEndedOn;
    @BindView(R.id.module_medication_viewer_tab_what_its_for)
    TextView mWhatItsFor;
    @BindView(R.id.module_medication_viewer_tab_what_its_for_empty)
    View mWhatItsForEmptyState;
    @BindView(R.id.module_medication_viewer_tab_what_its_for_section)
    LinearLayout mWhatItsForSection;
    @BindView(R.id.module_medication_viewer_tab_what_its_for_title)
    TextView mWhatItsForTitle;
    private final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer;
    /**
     * The constructor and setDocumentsAskCallback keep this non-null by falling back to the no-op
     * FALLBACK.
     */
    private DocumentsAskCallback mDocumentsAskCallback;

    public MedicationViewerTabMedInfo() {
        this.mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();
        this.mDocumentsAskCallback = DocumentsAskCallback.FALLBACK;
    }

    /**
     * Stores the URI under KEY_FRAGMENT_URI_ARG in the fragment arguments, so Android hands it
     * back when it recreates the fragment.
     */
    public static MedicationViewerTabMedInfo newInstance(Uri uri) {
        MedicationViewerTabMedInfo medicationViewerTabMedInfo = new MedicationViewerTabMedInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        medicationViewerTabMedInfo.setArguments(bundle);
        return medicationViewerTabMedInfo;
    }

    @Override
    protected boolean contentHasChanged() {
        boolean changed = false;
        if (this.mMedicationRemindersEditFragment != null) {
            changed = this.mMedicationRemindersEditFragment.isChanged();
        } else {
            CareDroidBugReport.reportWithException(TAG, "Serious issue while trying to start persisting med reminders changes in the DB", new Exception("Serious issue while trying to start persisting med reminders changes in the DB"));
        }
        return changed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_viewer_tab_med_info;
    }

    /**
     * A null argument is swapped for FALLBACK, so callers can clear the callback and nothing later
     * needs a null check.
     */
    public void setDocumentsAskCallback(DocumentsAskCallback documentsAskCallback) {
        if (documentsAskCallback == null) {
            documentsAskCallback = DocumentsAskCallback.FALLBACK;
        }
        this.mDocumentsAskCallback = documentsAskCallback;
    }

    /**
     * Reuses a child already registered under MedicationRemindersEditFragment.TAG, for example
     * after a configuration change, and adds a new one to fragment_anchor only otherwise, so two
     * copies are never stacked.
     */
    private void setupReminderFragment() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        this.mMedicationRemindersEditFragment = (MedicationRemindersEditFragment)fragmentManager.findFragmentByTag(MedicationRemindersEditFragment.TAG);
        if (this.mMedicationRemindersEditFragment == null) {
            this.mMedicationRemindersEditFragment = MedicationRemindersEditFragment.newInstance(this.getUri());
            fragmentManager.beginTransaction().add(R.id.fragment_anchor, this.mMedicationRemindersEditFragment, MedicationRemindersEditFragment.TAG).commit();
        }
    }

    /**
     * Binds every info section from the current medication, or returns early and leaves the views
     * untouched when no medication is available yet.
     */
    private void setupMedInfoFields() {
        Medication medication = this.mViewerTabCallbacks.getMedication();
        if (medication == null) {
            return;
        }
        // The refill button root is passed false on every bind, whatever the medication's state.
        ViewUtils.setFirstVisible(false, this.mOrderRefillBtnRoot);
        // Frequency text goes to the plain instructions section when the medication is active and
        // to the labeled section when it is inactive. For example, a frequency with an inactive
        // medication shows only mInstructionsLabeledSection, and with no frequency neither section
        // is shown.
        boolean hasFrequency = !TextUtils.isEmpty(medication.getFrequency());
        boolean inactive = !medication.isReallyActive();
        if (hasFrequency) {
            if (inactive) {
                this.mLabeledInstructions.setText(medication.getFrequency());
            } else {
                this.mInstructions.setText(medication.getFrequency());
            }
        }
        ViewUtils.setFirstVisible(hasFrequency && !inactive, this.mInstructionsSection);
        ViewUtils.setFirstVisible(hasFrequency && inactive, this.mInstructionsLabeledSection);
        String startOn = medication.getStartOn();
        String endOn = medication.getEndOn();
        boolean hasStartOn = !TextUtils.isEmpty(startOn);
        boolean hasEndOn = !TextUtils.isEmpty(endOn);
        // A label of 0 is left in place when the date is empty; formatDate only receives it when
        // the matching has-flag is true.
        int startLabelRes = 0;
        if (hasStartOn) {
            // A start date in the past picks the started-on wording, and any other date picks the
            // start-on wording; the end date below follows the same rule.
            startLabelRes = DateUtils.isPast(DateUtils.parseDateOnly(startOn)) ? R.string.module_medication_viewer_detail_med_info_started_on : R.string.module_medication_viewer_detail_med_info_start_on;
        }
        int endLabelRes = 0;
        if (hasEndOn) {
            endLabelRes = DateUtils.isPast(DateUtils.parseDateOnly(endOn)) ? R.string.module_medication_viewer_detail_med_info_ended_on : R.string.module_medication_viewer_detail_med_info_end_on;
        }
        // Worked case: a past start and a future end fill the started_ended_on template with a
        // started-on string and an end-on string. A start date alone gives just the start string.
        // With neither date the text stays null and the view's flag is false.
        String startedEndedText = null;
        if (hasStartOn && hasEndOn) {
            startedEndedText = this.getString(R.string.module_medication_viewer_detail_med_info_started_ended_on, this.formatDate(startLabelRes, startOn), this.formatDate(endLabelRes, endOn));
        }
        if (hasStartOn && !hasEndOn) {
            startedEndedText = this.formatDate(startLabelRes, startOn);
        }
        if (!hasStartOn && hasEndOn) {
            startedEndedText = this.formatDate(endLabelRes, endOn);
        }
        this.mStartedEndedOn.setText(startedEndedText);
        ViewUtils.setFirstVisible(hasStartOn || hasEndOn, this.mStartedEndedOn);
        // Created and edited lines are each shown only when their text is non-empty.
        String createdOnText = this.getCreatedOnText();
        this.mCreatedOn.setText(createdOnText);
        ViewUtils.setFirstVisible(!TextUtils.isEmpty(createdOnText), this.mCreatedOn);
        String editedOnText = this.getEditedOnText();
        this.mEditedOn.setText(editedOnText);
        ViewUtils.setFirstVisible(!TextUtils.isEmpty(editedOnText), this.mEditedOn);
        // With empty remarks the placeholder stands in for the notes, and onTapToEditClicked maps
        // a tap on it to the remarks field of the edit screen.
        boolean hasRemarks = !TextUtils.isEmpty(medication.getRemarks());
        if (hasRemarks) {
            this.mPersonalNotes.setText(medication.getRemarks());
        }
        ViewUtils.setFirstVisible(hasRemarks, this.mPersonalNotes);
        ViewUtils.setFirstVisible(!hasRemarks, this.mPersonalNotesEmptyState);
        // PaddingTouchDelegate is given the section, the placeholder and mPaddingRect, but only
        // while the placeholder is the view in use.
        if (!hasRemarks) {
            PaddingTouchDelegate.setupDelegate(this.mPersonalNotesSection, this.mPersonalNotesEmptyState, this.mPaddingRect);
        }
        // Purpose follows the same pattern as the remarks above, with its placeholder leading to
        // the purpose field.
        boolean hasPurpose = !TextUtils.isEmpty(medication.getPurpose());
        if (hasPurpose) {
            this.mWhatItsFor.setText(medication.getPurpose());
        }
        ViewUtils.setFirstVisible(hasPurpose, this.mWhatItsFor);
        ViewUtils.setFirstVisible(!hasPurpose, this.mWhatItsForEmptyState);
        if (!hasPurpose) {
            PaddingTouchDelegate.setupDelegate(this.mWhatItsForSection, this.mWhatItsForEmptyState, this.mPaddingRect);
        }
        // This method only ever sets mManagedByCzTxt to VISIBLE; when the medication is not
        // locked, the view keeps whatever visibility it already had.
        if (medication.isLockedByPharmacy()) {
            this.mManagedByCzTxt.setVisibility(View.VISIBLE);
        }
        // History needs an inactive medication with a start date, and it uses the fixed
        // history_started_on wording instead of the past/future choice above.
        boolean showHistory = !medication.isReallyActive() && !TextUtils.isEmpty(medication.getStartOn());
        if (showHistory) {
            this.mHistoryStartedOn.setText(this.formatDate(R.string.module_medication_viewer_detail_med_info_history_started_on, medication.getStartOn()));
        }
        ViewUtils.setFirstVisible(showHistory, this.mHistorySection);
        // The reminder schedule section needs both an active medication and that medication's
        // mShowMedReminders flag.
        ViewUtils.setFirstVisible(medication.isReallyActive() && medication.mShowMedReminders, this.mMedScheduleSection);
        // An inactivation reason is shown only for inactive medications that carry a non-empty
        // reason.
        boolean showInactivationReason = !medication.isReallyActive() && !TextUtils.isEmpty(medication.getInactivationReason());
        if (showInactivationReason) {
            this.mInactivationReason.setText(medication.getInactivationReason());
        }
        ViewUtils.setFirstVisible(showInactivationReason, this.mInactivationReasonSection);
        // Each flag controls its own title, and the enclosing section is on when either applies.
        // For example, allergic but effective turns on the section with only mAllergic inside it.
        boolean allergic = medication.isAllergic();
        boolean effective = medication.isEffective();
        ViewUtils.setFirstVisible(allergic, this.mAllergic);
        ViewUtils.setFirstVisible(!effective, this.mIneffective);
        ViewUtils.setFirstVisible(allergic || !effective, this.mAllergicOrIneffectiveSection);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        // Returns the container that onCreateView wires to mScrollRoot; before that, the container
        // has no view set.
        return this.mNestedScrollViewScrollableContainer;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The loader and the padding rect are built here, before any view exists, because
        // onCreateView, setupMedInfoFields and onViewCreated all rely on them.
        this.mPharmacyRefillLoader = new PharmacyRefillLoader(1);
        int padding = this.getResources().getDimensionPixelSize(R.dimen.default_padding_normal);
        this.mPaddingRect = new Rect(padding, padding, padding, padding);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // mScrollRoot is used right after super returns, so the view binding must already have
        // happened inside super.onCreateView.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The reminders child is set up alongside each new view, so contentHasChanged,
        // reloadContent and resolveContent can reach it from then on.
        this.setupReminderFragment();
        this.mScrollRoot.setNestedScrollingEnabled(true);
        this.mNestedScrollViewScrollableContainer.setScrollableView(this.mScrollRoot);
        return view;
    }

    @Subscribe
    public void onContentRestored(@NonNull ContentOperationEvent contentOperationEvent) {
        if (contentOperationEvent.getLoaderId() == OPTIONS_LOADER_ID && this.ensureView()) {
            this.mOrderRefillBtn.setText(this.mPharmacyRefillLoader.getRefillButtonString(this.getContext()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        Content.getInstance().getEdit();
        // The refill-options load is queued only when no task with this id is pending, so
        // recreating the view does not start a duplicate.
        if (!Content.Edit.hasLoadTask(OPTIONS_LOADER_ID)) {
            Content.getInstance().getEdit().perform(OPTIONS_LOADER_ID, this.mPharmacyRefillLoader);
        }
    }

    @Override
    protected void refreshView() {
        // The reminders child is reloaded first, and the info fields are rebound from the
        // medication afterwards.
        this.reloadContent();
        this.setupMedInfoFields();
    }

    @Override
    protected void reloadContent() {
        if (this.mMedicationRemindersEditFragment != null) {
            this.mMedicationRemindersEditFragment.reload();
        }
    }

    @Override
    protected boolean resolveContent() throws Exception {
        // Passes the medication and true to the child to resolve reminder edits. The answer is
        // false when either the medication or the child is missing.
        Medication medication = this.mViewerTabCallbacks.getMedication();
        boolean resolved = false;
        if (medication != null && this.mMedicationRemindersEditFragment != null) {
            resolved = this.mMedicationRemindersEditFragment.resolveRemindersModifications(medication, true);
        }
        return resolved;
    }

    @OnClick(2131690741)
    public void onRefillClickAsked() {
        // An inactive medication only gets an info toast. For an active one, a make-offer URI
        // built from the loader and the medication id is wrapped in a perform-action ModuleUri for
        // this person, marked as coming from medications and carrying the local id. A null loader
        // leads to no action.
        Medication medication = this.mViewerTabCallbacks.getMedication();
        if (medication == null) {
            return;
        }
        if (!medication.isReallyActive()) {
            CareDroidToast.showTextResource(this.getActivity(), R.string.module_medication_edit_not_able_to_refill, CareDroidToast.Style.INFO);
        } else if (this.mPharmacyRefillLoader != null) {
            Uri uri = FlowResolver.generateMakeOfferCiUri(this.mPharmacyRefillLoader, medication.getId());
            this.mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString()).forPerson(this.getUri()).from("medications").withId(medication.getLocalId()).build());
        }
    }

    @OnClick({2131690323, 2131690319})
    public void onTapToEditClicked(View view) {
        // Maps the tapped view to the edit screen's scroll target: the empty notes placeholder
        // gives remarks, the empty purpose placeholder gives purpose, and any other view leaves it
        // null. The edit action is then opened on this URI through mCallback.
        String scrollTo = null;
        int id = view.getId();
        if (id == R.id.module_medication_viewer_tab_personal_notes_empty) {
            scrollTo = "remarks";
        } else if (id == R.id.module_medication_viewer_tab_what_its_for_empty) {
            scrollTo = "purpose";
        }
        this.mCallback.onModuleActionAsked(ModuleUri.performActionEdit().withParcelableArgument(MedicationEditFragment.Parameters.Builder.newBuilder().withScrollTo(scrollTo).build(), MedicationEditFragment.KEY_PARAMETERS).forPerson(this.getUri()).on("medications").withId(this.getUri()).build());
    }

    @Override
    public String getAnalyticsName() {
        // Fixed name this tab reports to analytics.
        return "Med info";
    }

    /**
     * Callbacks for document requests. FALLBACK has empty bodies, so it can stand in whenever no
     * listener has been set.
     */
    public interface DocumentsAskCallback {
        DocumentsAskCallback FALLBACK = new DocumentsAskCallback(){

            @Override
            public void onDocumentInteractionAsked() {
            }

            @Override
            public void onDocumentSideEffectAsked() {
            }

            @Override
            public void onDocumentTypicalUseAsked() {
            }
        };

        void onDocumentInteractionAsked();

        void onDocumentSideEffectAsked();

        void onDocumentTypicalUseAsked();
    }

}
