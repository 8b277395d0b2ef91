/*
 * Shows a card offering a pharmacy refill for the person in the card's URI, and keeps it on screen
 * only while that person has medications. A count query over the person's medication rows is built
 * once in onCreate. It feeds a session cursor loader whose result attaches or detaches the card,
 * and a finished medication sync restarts that loader. Separately, a PharmacyRefillLoader task
 * runs through Content's edit queue; its completion event sets the button text and replays a
 * refill tap made while it was still pending.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public class OrderRefillCard extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    //region Constants

    public static final String TAG = OrderRefillCard.class.getCanonicalName();

    /**
     * Separate ids keep the cursor loader in the fragment's LoaderManager apart from the options
     * task queued through Content, and each callback or event checks the id before acting.
     */
    private final static int REFILL_LOADER_ID = Authorities.loaderId(TAG, "refill.loader.id");
    private final static int OPTIONS_LOADER_ID = Authorities.loaderId(TAG, "options.loader.id");

    //endregion

    //region Fields

    @BindView(R.id.order_refill_button) Button mRefillButton;

    /**
     * Set when the button is tapped before the options task has finished, so that
     * onContentRestored can replay the tap once instead of losing it.
     */
    private boolean mRefillButtonClicked;

    private PharmacyRefillLoader mPharmacyRefillLoader;

    /**
     * Built once in onCreate and reused by every cursor loader that onCreateLoader creates,
     * including after restarts.
     */
    private PreparedQuery<Medication> mMedicationsQuery;

    //endregion

    //region Callbacks

    @OnClick(R.id.order_refill_button)
    public void onRequestRefillClick() {

        // Launching uses mPharmacyRefillLoader, so while its task is still queued the tap is only
        // remembered.
        if (Content.getInstance().getEdit().hasLoadTask(OPTIONS_LOADER_ID)) {
            mRefillButtonClicked = true;

        } else {
            launchOrderModule();
        }
    }

    @Subscribe
    public void onContentRestored(@NonNull ContentOperationEvent loaderEvent) {

        // Runs only for the options task id and only while ensureView() holds, so a completion
        // arriving after the view is gone leaves a pending tap flag set.
        if (loaderEvent.getLoaderId() == OPTIONS_LOADER_ID && ensureView()) {

            mRefillButton.setText(mPharmacyRefillLoader.getRefillButtonString(getContext()));

            if (mRefillButtonClicked) {
                // Cleared before launching so that a later completion event cannot launch the
                // module a second time.
                mRefillButtonClicked = false;

                launchOrderModule();
            }

        }
    }

    //endregion

    //region Factories && IoC

    public static OrderRefillCard newInstance(Uri uri) {
        OrderRefillCard card = new OrderRefillCard();
        return setupInstance(card, uri);
    }

    private static PreparedQuery<Medication> buildMedicationsQuery(Uri uri) {

        try {

            // The query is narrowed to the person id parsed from the card URI, so each card counts
            // only its own person's medications.
            QueryBuilder<Medication, Long> queryBuilder = ((MedicationDao) Content.getInstance().getDao(Medication.class)).queryBuilder();

            //
            // SELECT COUNT(*) FROM medication WHERE person_local_id = %l AND id IS NOT NULL AND is_deleted = %b ORDER BY name;
            //
            queryBuilder //
                    .orderBy("name", true) // ASC
                    .where().eq("person_local_id", ModuleUri.getPersonId(uri)) //
                    .and().isNotNull("id") //
                    .and().eq("is_deleted", false);

            queryBuilder.setCountOf(true);

            return queryBuilder.prepare();

        } catch (SQLException exception) {
            // SQLException is rethrown unchecked, so a query that cannot be prepared fails
            // onCreate rather than leaving a null query for the loader.
            throw new RuntimeException(exception);
        }
    }

    //endregion

    //region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMedicationsQuery = buildMedicationsQuery(getUri());
        mPharmacyRefillLoader = new PharmacyRefillLoader(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create card content
        View cardView = super.onCreateView(inflater, container, savedInstanceState);

        // The task is queued only when none with the same id is pending, so recreating the view
        // does not start a second options load.
        if (!Content.getInstance().getEdit().hasLoadTask(OPTIONS_LOADER_ID)) {
            Content.getInstance().getEdit().perform(OPTIONS_LOADER_ID, mPharmacyRefillLoader);
        }

        return cardView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with this id or calls onCreateLoader, and its
        // result arrives in onLoadFinished.
        loaderManager.initLoader(REFILL_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(REFILL_LOADER_ID);

        super.onDestroyView();
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(MedicationsSyncEvent event) {
        if (ensureView()) {

            // Acts only on a finished sync (progress 100) whose result CareDroidException.isNull
            // accepts, restarting the loader so that the medication count is read again.
            if (event != null && event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {

                // Restart loader if view still valid
                Loader<LoaderResult> loader = getLoaderManager().getLoader(REFILL_LOADER_ID);
                if (getView() != null && loader != null && !loader.isReset()) {
                    getLoaderManager().restartLoader(REFILL_LOADER_ID, null, this);
                }
            }
        }
    }

    //endregion

    //region Helpers & Utils

    private void launchOrderModule() {
        // The flow URI is generated from mPharmacyRefillLoader and wrapped in a perform-action URI
        // for the card's person before being handed to the callback.
        Uri uri = FlowResolver.generateMakeOfferCiUri(mPharmacyRefillLoader, null);
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString()).forPerson(getUri()).build());
    }

    //endregion

    //region Overrides

    @Override
    protected int getCardLayout() {
        return R.layout.order_refill_card;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int loaderId, Bundle bundle) {

        // Only the refill id gets a loader, which runs the count query through the Medication
        // syncable DAO; any other id yields null.
        if (loaderId == REFILL_LOADER_ID) {
            Content content = Content.getInstance();
            return content.getSyncableDao(Medication.class, false)
                    .getSessionCursorLoader(getActivity(), mMedicationsQuery, true, true, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult loaderResult) {

        if (!ensureView() || loader.getId() != REFILL_LOADER_ID) {
            return; // Fail fast
        }

        // Because the query counts rows, getCount() is the number of matching medications: 3
        // attaches the card and 0 detaches it.
        long nbMedications = loaderResult.getCount();

        // Show or hide card if any medications to request a refill on.
        if (nbMedications > 0) {
            attachSelf();
        } else {
            detachSelf();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // Nothing to do
    }

    //endregion
}
