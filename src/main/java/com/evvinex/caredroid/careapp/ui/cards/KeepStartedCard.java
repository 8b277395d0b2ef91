/*
 * Shows an onboarding card of shortcuts for one person: scan or add medications, open the wallet,
 * open tracking, and a pharmacy offer. Whether the card stays shown depends on
 * OnBoardingCompletionLoader, which runs through Content's edit queue. A loaded person and
 * finished syncs for scans, medications and insurance cards start a run, as do scan transfers and
 * changes to Contact or Dossier data. The result comes back as a ContentOperationEvent, and
 * onContentRestored then attaches or detaches the card. Observers registered in onActivityCreated
 * are removed in onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class KeepStartedCard extends CardFragment implements ContentObserver {

	public static final String TAG = KeepStartedCard.class.getCanonicalName();
	/**
	 * Derived from TAG and a fixed key, so every instance shares this id.
	 * reloadOnboardingCompletion uses it to avoid queuing a second run, and onContentRestored uses
	 * it to pick out that run's result.
	 */
	private static final int ONBOARDING_LOADER_ID = Authorities.loaderId(TAG, "card.keepstarted.onboarding.loader");

	/**
	 * The uri stored by setupInstance is read back through getUri() and identifies the person for
	 * every action and sync filter.
	 */
	public static KeepStartedCard newInstance(final Uri uri) {
		final KeepStartedCard fragment = new KeepStartedCard();
		return CardFragment.setupInstance(fragment, uri);
	}

	/**
	 * Bound in KeepStartedCard_ViewBinding and hidden in onCreateView, so this entry point stays
	 * out of view while its click handler remains wired.
	 */
	@BindView(R.id.keep_started_card_pharmacy_promote_root)     RelativeLayout mPharmacyPromoteRoot;

	/**
	 * Random UUID keys give each instance its own observer ids. Two cards registered on the same
	 * DAO therefore stay distinct, and onContentChanged can tell its own notifications apart.
	 */
	private int mContactLoaderId;
	private int mDossierLoaderId;

	private	OnBoardingCompletionLoader mOnBoardingCompletionLoader;

	/**
	 * Stays null until onSegmentPeopleLoaded, and the medication-scan click does nothing while it
	 * is null.
	 */
	private Person mSelectedPerson = null;

	/**
	 * Read once from the "medications" module. A null value is treated like an unavailable camera,
	 * so the click falls back to the manual form.
	 */
	private MedicationLocalSettings mSettings;

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContactLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
		mDossierLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());

		// One loader instance serves every reload. onContentRestored reads its completion flags
		// after each run.
		mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.getInstance());

		mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Observers are keyed by the per-instance ids. They must be unregistered with the same ids
		// in onDestroyView.
		Content.getInstance().getSyncableDao(Contact.class, false).registerContentObserver(mContactLoaderId, this);
		Content.getInstance().getSyncableDao(Dossier.class, false).registerContentObserver(mDossierLoaderId, this);
	}

	@Override protected boolean loadModuleUriComponents() { return true; }

	/**
	 * Gives the card its first completion check once the person is known.
	 */
	@Override public void onSegmentPeopleLoaded(Person selectedPerson) {
		mSelectedPerson = selectedPerson;
		reloadOnboardingCompletion();
	}

	/**
	 * Syncs, transfers and content changes can arrive in bursts. The hasLoadTask check folds them
	 * into a single queued run instead of one run per event.
	 */
	private void reloadOnboardingCompletion() {
		if (!Content.getInstance().getEdit().hasLoadTask(ONBOARDING_LOADER_ID)) {
			Content.getInstance().getEdit().perform(ONBOARDING_LOADER_ID, mOnBoardingCompletionLoader);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mPharmacyPromoteRoot is used right after this call, so it relies on super.onCreateView
		// having inflated and bound the views.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mPharmacyPromoteRoot.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Nothing happens until a person is loaded. With a usable camera the scan action is sent and
	 * the analytics label is "Camera"; otherwise the add-form action is sent with "Form".
	 */
	@OnClick(R.id.keep_started_card_meds_scan_root) void onMedsScanClickAsked() {
		if(mSelectedPerson != null) {
			if(mSettings != null && !mSettings.isCameraNotAvailable()) {
				Analytics.getInstance().trackItemInitialized("Medication", "Content", "Inbox", "Camera");
				mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
			} else {
				Analytics.getInstance().trackItemInitialized("Medication", "Content", "Inbox", "Form");
				mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
			}
		}
	}

	@OnClick(R.id.keep_started_card_insurance_card_root) void onInsuranceClickAsked() {
		// Opens the wallet module modally for the card's person.
		mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("wallet").build());
	}

	@OnClick(R.id.keep_started_card_trackers_root) void onTrackersClickAsked() {
		mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("tracking").build());
	}

	@OnClick(R.id.keep_started_card_pharmacy_promote_root) void onPharmacyPromoteClickAsked() {
		// The offer target is a CI uri built from fixed offer and source labels. It is passed
		// through performActionCiUri without naming a module.
		mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri("offer_26", "onboarding", "app_module", "onboarding_tip_card").toString())
				.forPerson(getUri()).build());
	}

	@Subscribe
	public void onSyncScansSessionStatusChanged(final ScansSessionSyncEvent event) {
		// Reloads only for a finished sync (progress 100) with no error whose local id equals the
		// person id in this card's uri. Partial or failed syncs and other people's syncs are
		// ignored.
		if(ensureView() && event.getProgress() == 100 && CareDroidException.isNull(event.getResult()) && event.getLocalId() == ModuleUri.getPersonId(getUri())) {
			reloadOnboardingCompletion();
		}
	}

	@Subscribe
	public void onSyncMedicationsStatusChanged(final MedicationsSyncEvent event) {
		if(ensureView() && event.getProgress() == 100 && CareDroidException.isNull(event.getResult()) && event.getLocalId() == ModuleUri.getPersonId(getUri())) {
			reloadOnboardingCompletion();
		}
	}

	@Subscribe
	public void onSyncInsuranceCardsStatusChanged(final CardsSyncEvent event) {
		// Same filter as the scan and medication sync handlers, applied to insurance card syncs.
		if(ensureView() && event.getProgress() == 100 && CareDroidException.isNull(event.getResult()) && event.getLocalId() == ModuleUri.getPersonId(getUri())) {
			reloadOnboardingCompletion();
		}
	}

	@Subscribe
	public void onScanSessionTransferStateChanged(final ScanSessionTransferEvent event) {
		// Acts only on medication-scan and insurance-card-scan sessions; sessions of other types
		// never trigger a reload.
		if(ensureView()) {
			if(event.session.getType() == ScanSession.Type.MEDICATION_SCAN && (event.state != 2 || event.state != 4)) {
				reloadOnboardingCompletion();
			}
			if(event.session.getType() == ScanSession.Type.INSURANCE_CARD_SCAN && (event.state != 2 || event.state != 4)) {
				reloadOnboardingCompletion();
			}
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in onActivityCreated so that no DAO keeps calling back into
		// a fragment without a view.
		Content.getInstance().getSyncableDao(Contact.class, false).unregisterContentObserver(mContactLoaderId);
		Content.getInstance().getSyncableDao(Dossier.class, false).unregisterContentObserver(mDossierLoaderId);
	}

	@Override protected int getCardLayout() {
		return R.layout.keep_started_card;
	}

	@Override public void onContentChanged(long loaderIdFilter) {
		// The DAOs report changes by loader id, so only this instance's two ids start a reload.
		if(loaderIdFilter == mContactLoaderId ||  loaderIdFilter == mDossierLoaderId) {
			reloadOnboardingCompletion();
		}
	}

	@Subscribe
	public void onContentRestored(@Nullable ContentOperationEvent event) {
		// Only a successful result for ONBOARDING_LOADER_ID counts. The card is attached when both
		// the medication scan and at least one card scan are complete, and detached otherwise.
		if (ensureView() && event != null && event.isSuccess()) {
			if(event.getLoaderId() == ONBOARDING_LOADER_ID) {
				if(mOnBoardingCompletionLoader.mMedicationScanCompleted && mOnBoardingCompletionLoader.getCardsCompletion().mOneCardScanCompleted) {
					attachSelf();
				} else {
					detachSelf();
				}
			}
		}
	}
}
