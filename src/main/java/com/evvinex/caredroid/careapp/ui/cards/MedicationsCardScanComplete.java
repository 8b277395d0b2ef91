/*
 * Shows a card while the uri's person has scanned medications that are not yet approved. onCreate
 * builds an ORMLite query, which the loader from onActivityCreated runs. onLoadFinished attaches
 * the card when rows exist and detaches it otherwise, and finished medication syncs restart the
 * loader. Clicks open the medications module.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MedicationsCardScanComplete extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

	public final static String TAG = MedicationsCardScanComplete.class.getCanonicalName();
	/**
	 * Static and derived from fixed strings, so every instance uses the same loader id within its
	 * own LoaderManager.
	 */
	private static final int MEDICATIONS_SCAN_COMPLETED_LOADER_ID = Authorities.loaderId(TAG, "medication.complete.loader");

	public static MedicationsCardScanComplete newInstance(final Uri uri) {
		final MedicationsCardScanComplete fragment = new MedicationsCardScanComplete();
		return CardFragment.setupInstance(fragment, uri);
	}

	private PreparedQuery<Medication> mMedicationsScanCompletedQuery;

	/**
	 * Selects rows for this person that come from a med scan, have neither approver nor approval
	 * time, and are not deleted: scanned medications still awaiting confirmation. Any failure is
	 * rethrown unchecked, so onCreate fails at once.
	 */
	private static PreparedQuery<Medication> buildMedicationsScanCompleteQuery(Content content, Uri personUri) {
		try {
			final QueryBuilder<Medication, Long> builder = ((MedicationDao) content.getDao(Medication.class)).queryBuilder();
			builder.where().eq("person_local_id", ModuleUri.getPersonId(personUri)).and()
					.eq("is_med_scan", true).and()
					.isNull("scan_approved_by_id").and()
					.isNull("scan_approved_at").and()
					.eq("is_deleted", false);
			return builder.prepare();
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be built before onActivityCreated, because onCreateLoader passes this query to the
		// session list loader.
		mMedicationsScanCompletedQuery = buildMedicationsScanCompleteQuery(Content.getInstance(), getUri());
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		// initLoader reuses an existing loader with this id if one exists, otherwise it calls
		// onCreateLoader.
		getLoaderManager().initLoader(MEDICATIONS_SCAN_COMPLETED_LOADER_ID, null, this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override public void onDestroyView() {
		// Pairs with initLoader so no load is delivered once the view is gone.
		getLoaderManager().destroyLoader(MEDICATIONS_SCAN_COMPLETED_LOADER_ID);
		super.onDestroyView();
	}

	@Override protected int getCardLayout() { return R.layout.medication_card_scan_complete; }

	/**
	 * The whole card and its confirm button both open the medications module for the person.
	 */
	@OnClick({R.id.medication_card_scan_complete_container, R.id.medication_card_scan_complete_confirm_medication})
	public void completeMedicationScanButtonAsked() {
		mCallback.onModuleActionAsked(ModuleUri.performActionView().forPerson(getUri()).on("medications").build());
	}

	// Loader
	@Override public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
		if (MEDICATIONS_SCAN_COMPLETED_LOADER_ID == id) {
			return Content.getInstance().getDao(Medication.class).getSessionListLoader(getActivity(), mMedicationsScanCompletedQuery, true);
		}
		// Any other id gets no loader.
		return null;
	}

	@Override public void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult result) {
		// Results are used only when isAttached() holds and a result exists.
		if (MEDICATIONS_SCAN_COMPLETED_LOADER_ID == loader.getId() && isAttached() && result != null) {
			final List<Medication> medications = (List<Medication>) result.data;
			// For example, one pending scanned medication attaches the card, while a null or empty
			// list detaches it.
			if (medications != null && medications.size() > 0) {
				attachSelf();
			} else {
				detachSelf();
			}
		}
	}

	@Override public void onLoaderReset(final Loader<LoaderResult> loader) { }

	// Events
	@Subscribe
	public void onSyncMedicationsChanged(final MedicationsSyncEvent event) {
		// Restarts only after a finished sync with no error, while a view exists and the loader is
		// not reset, so the query runs again against the synced data.
		if(event.getProgress() == 100) {
			if(CareDroidException.isNull(event.getResult()) && getView() != null && !getLoaderManager().getLoader(MEDICATIONS_SCAN_COMPLETED_LOADER_ID).isReset()) {
				this.getLoaderManager().restartLoader(MEDICATIONS_SCAN_COMPLETED_LOADER_ID, null, this);
			}
		}
	}
}
