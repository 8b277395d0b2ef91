/*
 * Shows an onboarding card with tiles for scanning medications and insurance cards, tints each
 * tile as its step completes, and removes the card once both scans are done. An
 * OnBoardingCompletionLoader holds the completion flags. reloadOnboardingCompletion queues it on
 * Content's edit queue under mOnboardingLoaderId, and onContentRestored reads the flags when a
 * successful ContentOperationEvent with that id arrives. Several things trigger a reload: the
 * selected person loading, finished sync events for the card's person, scan transfer events, and
 * Contact or Dossier observers that are registered in onActivityCreated and removed in
 * onDestroyView. Tapping a tile asks mCallback to open a module action built with ModuleUri.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class GetStartedCard extends CardFragment implements ContentObserver {

    // === Constants =========================================================

    public static final String TAG = GetStartedCard.class.getCanonicalName();

    // === Variables =========================================================

    /* Views */
    @BindView(R.id.get_started_card_meds_scan_root)
    View mMedsScanRoot;
    /**
     * updateMedicationScanState tints this image through toggleColor to show whether the
     * medication step is done.
     */
    @BindView(R.id.get_started_card_meds_scan_img)
    RoundImageView mMedsScanImg;
    @BindView(R.id.get_started_card_meds_scan_txt_title)
    SpannableTextView mMedsScanTitle;

    @BindView(R.id.get_started_card_insurance_card_root)
    View mInsuranceCardRoot;
    /**
     * updateInsuranceScanState tints this image in the same way for the insurance step.
     */
    @BindView(R.id.get_started_card_insurance_card_img)
    RoundImageView mInsuranceCardImg;
    @BindView(R.id.get_started_card_insurance_card_txt_title)
    SpannableTextView mInsuranceCardTitle;

    /**
     * Set to GONE in onCreateView right after the base view is built.
     */
    @BindView(R.id.get_started_card_pharmacy_promote_root)
    View mPharmacyPromoteRoot;

    /* Variables */
    private Person mSelectedPerson = null;
    /**
     * Taken from the medications module in onCreate; when it is null or reports no camera, the
     * meds tile opens the add form instead of the scanner.
     */
    private MedicationLocalSettings mSettings;
    /**
     * Serves as both the queued load task and the holder of its results: onContentRestored and
     * onDestroyView read its flags after a load has run.
     */
    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;

    /* Loaders */
    private int mContactLoaderId;
    /**
     * The three ids are set in onCreate, each from its own random UUID, so every card instance
     * registers its loads and observers under ids of its own.
     */
    private int mDossierLoaderId;
    private int mOnboardingLoaderId;

    // === Constructors ======================================================

    public static GetStartedCard newInstance(Uri uri) {
        return setupInstance(new GetStartedCard(), uri);
    }

    // === Fragment Lifecycle ================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContactLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mDossierLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mOnboardingLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        // Built with getUri, so completion is computed for this card's person. It needs
        // getActivity, which is why it is created here.
        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.getInstance());

        // The cast assumes the medications module returns MedicationLocalSettings; any other type
        // throws ClassCastException here.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications")
                .getModuleSettings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Watch profile updates to refresh the onboarding completion
        Content.getInstance().getSyncableDao(Contact.class, false).registerContentObserver(mContactLoaderId, this);
        Content.getInstance().getSyncableDao(Dossier.class, false).registerContentObserver(mDossierLoaderId, this);
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // The person is stored before the reload because onMedsScanClickAsked ignores taps while
        // mSelectedPerson is null.
        mSelectedPerson = person;
        reloadOnboardingCompletion();
    }

    /**
     * Starts a completion load unless one with this card's loader id is already pending, so bursts
     * of events collapse into one load. The result comes back through onContentRestored.
     */
    private void reloadOnboardingCompletion() {
        if (!Content.getInstance().getEdit().hasLoadTask(mOnboardingLoaderId)) {
            Content.getInstance().getEdit().perform(mOnboardingLoaderId, mOnBoardingCompletionLoader);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bound views are touched only after this base call, which must have inflated
        // getCardLayout and bound them by then.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        /* The pharmacy promotion is hidden */
        mPharmacyPromoteRoot.setVisibility(View.GONE);

        return root;
    }

    // === Actions ===========================================================

    @OnClick(R.id.get_started_card_meds_scan_root)
    void onMedsScanClickAsked() {
        // Taps made before onSegmentPeopleLoaded has supplied a person do nothing.
        if (mSelectedPerson != null) {
            // A null settings object is treated like a missing camera, so the tap still opens the
            // add form.
            if (mSettings == null || mSettings.isCameraNotAvailable()) {
                /* Fall back to the form when no camera is available */
                Analytics.getInstance().trackItemInitialized(
                        "Medication", "Content", "Inbox", "Form");
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            } else {
                Analytics.getInstance().trackItemInitialized(
                        "Medication", "Content", "Inbox", "Camera");
                // Camera route: the medications module is asked to scan for this person, and the
                // action is tracked as Camera.
                mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            }
        }
    }

    @OnClick(R.id.get_started_card_insurance_card_root)
    void onCardsScanClickAsked() {
        // Hands the loader's current cards completion to the onboarding_scan module under
        // OnboardingScanView.KEY_CARDS_SCAN_COMPLETION and opens that module modally for this
        // person.
        mCallback.onModuleActionAsked(ModuleUri.performActionView()
                .withParcelableArgument(mOnBoardingCompletionLoader.getCardsCompletion(), OnboardingScanView.KEY_CARDS_SCAN_COMPLETION)
                .modal()
                .forPerson(getUri())
                .on("onboarding_scan")
                .build());
    }

    @OnClick(R.id.get_started_card_pharmacy_promote_root)
    void onPharmacyPromoteClickAsked() {
        // Builds a CI URI for the make-offer flow from fixed strings and sends it as a module
        // action for this person.
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri(
                "offer_26", "onboarding", "app_module", "onboarding_tip_card").toString())
                .forPerson(getUri())
                .build());
    }

    // === Status Change Events ================================================

    @Subscribe
    public void onSyncScansSessionStatusChanged(ScansSessionSyncEvent status) {
        if (ensureView()) {
            // Reloads only for a finished sync (progress 100) with no error result, and only for
            // the person in this card's URI. For example, progress 60, or a finished sync for
            // another local id, is ignored.
            if (status.getProgress() == 100
                    && CareDroidException.isNull(status.getResult())
                    && status.getLocalId() == ModuleUri.getPersonId(getUri())) {
                reloadOnboardingCompletion();
            }
        }
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(MedicationsSyncEvent status) {
        if (ensureView()) {
            // Applies the same finished, error-free, same-person test as the scans handler, here
            // for medication syncs.
            if (status.getProgress() == 100
                    && CareDroidException.isNull(status.getResult())
                    && status.getLocalId() == ModuleUri.getPersonId(getUri())) {
                reloadOnboardingCompletion();
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(CardsSyncEvent status) {
        if (ensureView()) {
            // Applies the same test for insurance card syncs.
            if (status.getProgress() == 100
                    && CareDroidException.isNull(status.getResult())
                    && status.getLocalId() == ModuleUri.getPersonId(getUri())) {
                reloadOnboardingCompletion();
            }
        }
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent scanSessionTransferEvent) {
        if (ensureView()) {
            // For both medication and insurance scans, states 2 and 4 are skipped and every other
            // state triggers a reload; sessions of any other type trigger nothing.
            if (scanSessionTransferEvent.session.getType() == ScanSession.Type.MEDICATION_SCAN) {
                if (scanSessionTransferEvent.state != 2 &&
                        scanSessionTransferEvent.state != 4) {
                    reloadOnboardingCompletion();
                }
            }
            if (scanSessionTransferEvent.session.getType() == ScanSession.Type.INSURANCE_CARD_SCAN) {
                if (scanSessionTransferEvent.state != 2 &&
                        scanSessionTransferEvent.state != 4) {
                    reloadOnboardingCompletion();
                }
            }
        }
    }

    // === Destruction =======================================================

    @Override
    public void onDestroyView() {
        // Reads the flags from the last load without reloading, and reports onboarding completed
        // only when both scans and the profile are all true at the moment the view is destroyed.
        if (mOnBoardingCompletionLoader.mMedicationScanCompleted
                && mOnBoardingCompletionLoader.getCardsCompletion().mOneCardScanCompleted
                && mOnBoardingCompletionLoader.mProfileCompleted) {
            Analytics.getInstance().trackOnboarding(
                    "Onboarding Completed",
                    34500);
        }
        super.onDestroyView();
        // Observers are removed with the same ids they were registered under in onActivityCreated.
        Content.getInstance().getSyncableDao(Contact.class, false).unregisterContentObserver(mContactLoaderId);
        Content.getInstance().getSyncableDao(Dossier.class, false).unregisterContentObserver(mDossierLoaderId);
    }

    // === Abstract Implementation ===========================================

    @Override
    protected int getCardLayout() {
        return R.layout.get_started_card;
    }

    // === Database Change Observer ==========================================

    @Override
    public void onContentChanged(long personId) {
        // The value passed in is compared with the two observer registration ids; any other value
        // leaves the card unchanged.
        if(personId == mContactLoaderId || personId == mDossierLoaderId){
            reloadOnboardingCompletion();
        }
    }

    // === Content events ====================================================

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent contentOperationEvent) {
        if (ensureView()) {
            if (contentOperationEvent != null) {
                // Ignores failed loads and any load finished under a different loader id, such as
                // one queued by another card.
                if (contentOperationEvent.isSuccess() && contentOperationEvent.getLoaderId() == mOnboardingLoaderId) {
                    updateMedicationScanState(mOnBoardingCompletionLoader.mMedicationScanCompleted);
                    updateInsuranceScanState(mOnBoardingCompletionLoader.getCardsCompletion().mOneCardScanCompleted);

                    // Detaches the card when both scans are done and calls attachSelf otherwise;
                    // profile completion plays no part in this choice.
                    if (mOnBoardingCompletionLoader.mMedicationScanCompleted
                            && mOnBoardingCompletionLoader.getCardsCompletion().mOneCardScanCompleted) {
                        detachSelf();
                    } else {
                        attachSelf();
                    }
                }
            }
        }
    }

    private void updateMedicationScanState(boolean registered) {
        // The state checks run before the bound image is touched, so a load that finishes after
        // the view is gone changes nothing.
        if (getView() != null && isAttached() && isAdded()) {
            mMedsScanImg.toggleColor(registered);

            // The analytics event fires on every successful load in which the step is done, not
            // only the first time.
            if (registered) {
                Analytics.getInstance().trackOnboarding(
                        "Medications Scan Completed",
                        34500);
            }
        }
    }

    private void updateInsuranceScanState(boolean registered) {
        // Uses the same view and attachment checks as the medication tile, applied to the
        // insurance image.
        if (getView() != null && isAttached() && isAdded()) {
            mInsuranceCardImg.toggleColor(registered);

            if (registered) {
                Analytics.getInstance().trackOnboarding(
                        "Insurance Cards Scan Completed",
                        34500);
            }
        }
    }

}
