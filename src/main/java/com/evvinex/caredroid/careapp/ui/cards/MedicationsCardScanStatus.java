/*
 * Shows or hides a card with a scan-processing message for one person, based on a stored metadata
 * record that maps each person to a scan status. The person loader resolves the person from the
 * card's URI, and its result queues a metadata load. The restored metadata is deserialized and the
 * person's status picked, and refreshUi then shows either a dismissable temporary message with
 * retry and tips buttons, or a persistent message with a scan button, or detaches the card. Otto
 * events feed the same path: a finished sync for this person reloads the metadata, and a transfer
 * event is stored and handled against the current status. Dismissing stamps a dismissal time into
 * the person's status and writes the metadata back, and the store event that follows detaches the
 * card.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanStatusMessage;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * <b>Description :</b><br>
 * <p/>
 * This fragment will display a \"Scan medications\" card when there is
 * processing messages to be shown
 * <p/>
 * <b>Main classes :</b><br>
 * {@link ScansSession.Status}
 * {@link Metadata}
 * <p/>
 */
public class MedicationsCardScanStatus extends CardFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>,
        SwipeDismissTouchListener.DismissCallbacks {

    // //////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////

    public static final String TAG = MedicationsCardScanStatus.class.getCanonicalName();

    /**
     * Request id for the metadata load; onMetadataRestored ignores restore events that carry any
     * other id.
     */
    private static final int METADATA_LOADER_ID =
            Authorities.loaderId(TAG, "metadata.load_id");

    /**
     * Request id for the save started in onDismiss; onContentStored acts only on store events
     * carrying this id.
     */
    private static final int METADATA_UPDATER_ID =
            Authorities.loaderId(TAG, "metadata.save_id");

    /**
     * Loader id for the person lookup, started in onActivityCreated and destroyed in
     * onDestroyView.
     */
    private static final int SELECTED_PERSON_LOADER_ID =
            Authorities.loaderId(TAG, "selectedPersonLoaderId");

    // //////////////////////////////////////////
    // Members
    // //////////////////////////////////////////

    @BindView(R.id.medication_card_scan_root)
    View mRootView;

    @BindView(R.id.medication_card_scan_processing_root)
    View mProcessingRootView;

    @BindView(R.id.medication_card_scan_processing_text)
    TextView mProcessingTextView;

    @BindView(R.id.medication_card_scan_processing_control_try_again_bton)
    Button mTryAgainView;

    @BindView(R.id.medication_card_scan_processing_control_view_tips_bton)
    Button mViewTipsView;

    @BindView(R.id.medication_card_scan_processing_control_view_scan_meds_bton)
    Button mScanBtonView;

    @BindView(R.id.medication_card_scan_processing_control_try_again_sep)
    View mTryAgainSep;

    @BindView(R.id.medication_card_scan_processing_control_view_tips_sep)
    View mViewTipsSep;

    @BindView(R.id.medication_card_scan_processing_control_view_scan_meds_sep)
    View mScanSep;

    /**
     * One swipe handler per view; refreshUi sets it on mRootView only for a temporary message and
     * clears it in every other state, so only that state can be swiped away.
     */
    private SwipeDismissTouchListener mSwipeDismissTouchListener;

    /**
     * Entry of the selected person taken from the deserialized metadata; onDismiss stamps it and
     * writes it back into the map.
     */
    private ScansSession.Status mMedicationScanStatus;
    /**
     * Set by onDismiss so that the next metadata refresh detaches the card; updateCardState clears
     * it whenever an event or status is applied.
     */
    private boolean mHasBeenDismissed = false;
    /**
     * Filled from the first cursor row of the person loader; updateStatus and onDismiss read its
     * id, so metadata is only handled after it is set.
     */
    private Person mSelectedPerson;
    /**
     * Stored record whose value holds the serialized statuses of all people, keyed by person id.
     */
    private Metadata mMetadata;
    /**
     * Copy of the last transfer event, so a later metadata refresh can replay it; states 0 and 3
     * clear it once handled.
     */
    private ScanSessionTransferEvent mLastTransfertEvent;
    /**
     * Settings of the medications module read in onCreate; performScan treats null like a missing
     * camera.
     */
    private MedicationLocalSettings mSettings;

    // //////////////////////////////////////////
    // Initialization
    // //////////////////////////////////////////

    public MedicationsCardScanStatus() {
    }

    /**
     * Hands a new card and the URI to setupInstance; the card later takes its person id from
     * getUri().
     */
    public static MedicationsCardScanStatus newInstance(Uri uri) {
        return setupInstance(new MedicationsCardScanStatus(), uri);
    }

    // //////////////////////////////////////////
    // Helpers
    // //////////////////////////////////////////

    static private boolean shouldEnableTemporaryMessage(ScansSession.Status status) {
        if (status == null) {
            return false;
        }
        // Null message fields become null strings, which TextUtils.isEmpty treats the same as
        // empty ones.
        final String message = (status.mMessage != null) ? status.mMessage.mTemporary : null;
        final String updateDate = (status.mMessage != null) ? status.mMessage.mUpdatedAt : null;
        final String dismissDate = status.mDismissedAt;
        final boolean hasTemporaryMessage = !TextUtils.isEmpty(message);
        final boolean hasValidUpdatedTime = !TextUtils.isEmpty(updateDate);
        final boolean canCompare = hasTemporaryMessage && hasValidUpdatedTime;
        // Times are parsed only when both a message and an update time exist; otherwise the result
        // is false without parsing.
        final Time serverTime = canCompare ? TimeUtils.parseIso8601(updateDate) : null;
        final Time deviceTime = canCompare ? TimeUtils.parseIso8601(dismissDate) : null;
        // Example: a message updated one minute after the last dismissal gives compare > 0 and is
        // shown. One updated before the dismissal, or at the same instant, gives 0 or less and
        // stays hidden. If no dismissal time is parsed, the message is shown.
        return canCompare && ((deviceTime == null) || (Time.compare(serverTime, deviceTime) > 0));
    }

    /**
     * Status last picked by updateStatus; null until metadata for the selected person has been
     * restored.
     */
    public ScansSession.Status getMedicationScanStatus() {
        return mMedicationScanStatus;
    }

    // //////////////////////////////////////////
    // Fragment Implementation
    // //////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up in the module registry under "medications" and cast to the module's settings
        // type.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // This fragment is the callback, so a completed swipe on mRootView ends in onDismiss(View,
        // Object).
        mSwipeDismissTouchListener = new SwipeDismissTouchListener(mRootView, null, this);
        mSwipeDismissTouchListener.setFillAfter(true);
        mSwipeDismissTouchListener.setCollapseAnimation(false);
        return view;
    }

    @Override
    protected int getCardLayout() {
        return R.layout.medication_card_scan_status;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initLoader in onActivityCreated, so a recreated view starts a fresh person
        // lookup and metadata reload.
        getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start of the chain: the person result reaches onLoadFinished, which queues the metadata
        // load.
        getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);
    }

    // //////////////////////////////////////////
    // Click Management
    // //////////////////////////////////////////

    @OnClick(R.id.medication_card_scan_processing_control_view_scan_meds_bton)
    public void onScanMedsClickAsked() {
        performScan();
    }

    @OnClick(R.id.medication_card_scan_processing_control_try_again_bton)
    public void onTryAgainAsked() {
        // Also records a dismissal, so the current temporary message stays hidden until its update
        // time is later than this new dismissal time.
        performScan();
        onDismiss();
    }

    @OnClick(R.id.medication_card_scan_processing_control_view_tips_bton)
    public void onViewTipsAsked() {
        // The tips address comes from a string resource and is handed to the web view module under
        // WebViewFragment.KEY_URL, tied to this card's person.
        final Uri url = Uri.parse(getString(R.string.medication_card_scan_processing_control_view_tips_link));
        mCallback.onModuleActionAsked(ModuleUri.performActionView("contextual_open")
                .withParcelableArgument(url, WebViewFragment.KEY_URL)
                .forPerson(getUri())
                .on("web_view")
                .build());
    }

    // //////////////////////////////////////////
    // Swipe Dismiss Implementation
    // //////////////////////////////////////////

    @Override
    public boolean canDismiss(Object token) {
        // Any swipe may dismiss; whether swiping is possible at all depends on which state
        // attached the listener.
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        onDismiss();
        // Stop listening for swipes once the card is dismissed
        mRootView.setOnTouchListener(null);
    }

    // //////////////////////////////////////////
    // Otto Events
    // //////////////////////////////////////////

    @Subscribe
    public void onScanSessionTransfertStateChanged(ScanSessionTransferEvent event) {
        new StringBuilder("onScanSessionTransferStateChanged() : event=").append(event);
        // When ensureView() fails the event is not stored, so no later refresh handles it.
        if (ensureView()) {
            // The stored event is what the switch in refreshUi reads; the status may still be null
            // here, and updateCardState detaches only if the event is null too.
            mLastTransfertEvent = (event != null) ? event.copy() : null;
            updateCardState(mLastTransfertEvent, mMedicationScanStatus);
        }
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event) {
        new StringBuilder("onSyncMedicationScanStatusChanged(): event: ").append(event);
        if (ensureView()) {
            // Reloads only when the sync for this card's person has reached 100 with a null
            // result.
            if (event.getProgress() == 100
                    && CareDroidException.isNull(event.getResult())
                    && event.getLocalId() == ModuleUri.getPersonId(getUri())) {
                reloadMedicationScansStatus();
            }
        }
    }

    @Subscribe
    public void onMetadataRestored(RestoreContentEvent event) {
        // mSelectedPerson must be set because updateStatus reads its id; a restore with null
        // content clears mMetadata without refreshing.
        if (ensureView() && event != null && event.getLoaderId() == METADATA_LOADER_ID && event.isSuccess() && mSelectedPerson != null) {
            mMetadata = (Metadata) event.getContent();
            if (mMetadata != null) {
                updateStatus();
            }
        }
    }

    @Subscribe
    public void onContentStored(StoreContentEvent event) {
        if (ensureView() && event != null) {
            // Completion of the save from onDismiss; with the dismissal flag set, updateStatus
            // then detaches the card.
            if (event.isSuccess() && event.getLoaderId() == METADATA_UPDATER_ID) {
                updateStatus();
            }
        }
    }

    // //////////////////////////////////////////
    // Loaders
    // //////////////////////////////////////////

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == SELECTED_PERSON_LOADER_ID) {
            // Loads contact details for the person id in the card's URI; any other id gets a null
            // loader.
            loader = PersonAdapter.loadPersonContactExtInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == SELECTED_PERSON_LOADER_ID) {
            final Cursor cursor = (Cursor) loaderResult.data;
            // A null or empty cursor leaves mSelectedPerson unchanged and loads no metadata.
            if (cursor != null && cursor.moveToFirst()) {
                mSelectedPerson = PersonAdapter.restoreExt(cursor);
                reloadMedicationScansStatus();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    // //////////////////////////////////////////
    // Privates
    // //////////////////////////////////////////

    private void onDismiss() {
        // Needs metadata, status and person already loaded. The whole map is re-read from the
        // stored value, this person's entry replaced with the stamped status and the map
        // serialized back, so entries of other people survive the write.
        final ScansSession.BelovedsScanStatus scanSessionStatus =
                ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());
        // This UTC time becomes the point that later message updates must pass in
        // shouldEnableTemporaryMessage.
        mMedicationScanStatus.mDismissedAt = TimeUtils.nowUtcString();
        scanSessionStatus.put(mSelectedPerson.getId(), mMedicationScanStatus);
        mMetadata.setValue(scanSessionStatus.serialize());
        mHasBeenDismissed = true;
        Content.getInstance().getEdit().save(METADATA_UPDATER_ID, Metadata.class, mMetadata);
    }

    private void refreshUi(ScanSessionTransferEvent event, ScansSession.Status status) {
        // Without an attached view nothing is touched, and the transfer event is not handled
        // either.
        if (!isAdded() || getView() == null) {
            return;
        }
        // Resetting visibility
        mRootView.setOnTouchListener(null);
        mRootView.setVisibility(View.GONE);
        mProcessingRootView.setVisibility(View.GONE);
        mScanBtonView.setVisibility(View.GONE);
        mTryAgainView.setVisibility(View.GONE);
        mViewTipsView.setVisibility(View.GONE);
        mTryAgainSep.setVisibility(View.GONE);
        mViewTipsSep.setVisibility(View.GONE);
        mScanSep.setVisibility(View.GONE);
        final ScanStatusMessage statusMessage =
                (status != null) ? mMedicationScanStatus.mMessage : null;
        if (status != null && statusMessage != null) {
            final StringBuilder messageBuilder = new StringBuilder();
            // Computed once and used both to choose the temporary branch and to decide detaching.
            final boolean enableTemporary = shouldEnableTemporaryMessage(status);
            if (!TextUtils.isEmpty(statusMessage.mTemporary) && enableTemporary) {
                // Show temporary message with try again and tips buttons, no scan button
                mProcessingRootView.setVisibility(View.VISIBLE);
                mScanBtonView.setVisibility(View.GONE);
                mScanSep.setVisibility(View.GONE);
                mTryAgainView.setVisibility(View.VISIBLE);
                mTryAgainSep.setVisibility(View.VISIBLE);
                mViewTipsView.setVisibility(View.VISIBLE);
                mViewTipsSep.setVisibility(View.VISIBLE);
                mRootView.setOnTouchListener(mSwipeDismissTouchListener);
                messageBuilder.append(statusMessage.mTemporary);
            } else if (!TextUtils.isEmpty(statusMessage.mPersistent)) {
                // Show persistent message and scan button, no try again or tips buttons
                mProcessingRootView.setVisibility(View.VISIBLE);
                mScanBtonView.setVisibility(View.VISIBLE);
                mScanSep.setVisibility(View.VISIBLE);
                mTryAgainView.setVisibility(View.GONE);
                mTryAgainSep.setVisibility(View.GONE);
                mViewTipsView.setVisibility(View.GONE);
                mViewTipsSep.setVisibility(View.GONE);
                messageBuilder.append(statusMessage.mPersistent);
            } else if (TextUtils.isEmpty(statusMessage.mPersistent) && !enableTemporary) {
                // Don't show processing view, detach card as well
                mProcessingRootView.setVisibility(View.GONE);
                detachSelf();
            }
            // Text from either branch makes the card visible; it is rendered as HTML, so markup in
            // a message is interpreted.
            if (messageBuilder.length() > 0) {
                mRootView.setVisibility(View.VISIBLE);
                mProcessingTextView.setVisibility(View.VISIBLE);
                mProcessingTextView.setText(Html.fromHtml(messageBuilder.toString()));
                // Clears any swiped-away drawing left over from an earlier dismissal before the
                // card is attached again.
                mSwipeDismissTouchListener.resetViewDrawState();
                attachSelf();
            }
        } else {
            // No status or no message to show
            detachSelf();
        }
        // Handling the last transfer event
        if (event != null) {
            // The switch reads the stored copy; states 0 and 3 start a person sync, 1 counts
            // submitted scans, and 6 reports no network. States 0 and 3 also clear the event so it
            // is not replayed.
            switch (mLastTransfertEvent.state) {
                case 0:
                    UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 32);
                    mLastTransfertEvent = null;
                    break;
                // States 1 and 6 keep the stored event, so every later metadata refresh handles
                // them again.
                case 1:
                    Analytics.getInstance().incrementProperty("Medication scan submitted", mLastTransfertEvent.session.getScanInfoList().size());
                    break;
                case 3:
                    UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 32);
                    mLastTransfertEvent = null;
                    break;
                case 6:
                    CareDroidToast.showTextResource(getActivity(), R.string.card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after metadata is restored or saved; a null record changes nothing.
     */
    private void updateStatus() {
        if (mMetadata != null) {
            final ScansSession.BelovedsScanStatus scanSessionStatus =
                    ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());
            // If deserialization gives null, an empty Status is used, so updateCardState passes it
            // to refreshUi instead of taking its null path.
            if (scanSessionStatus != null) {
                mMedicationScanStatus = scanSessionStatus.get(mSelectedPerson.getId());
            } else {
                mMedicationScanStatus = new ScansSession.Status();
            }
            // After a dismissal the card is detached without rendering, whatever the restored
            // status says.
            if (mHasBeenDismissed) {
                detachSelf();
            } else {
                updateCardState(mLastTransfertEvent, mMedicationScanStatus);
            }
        }
    }

    private void updateCardState(ScanSessionTransferEvent event, ScansSession.Status status) {
        // Detaches directly only when both are null; otherwise refreshUi decides.
        if (event == null && status == null) {
            detachSelf();
        } else {
            mHasBeenDismissed = false;
            refreshUi(event, status);
        }
    }

    private void reloadMedicationScansStatus() {
        try {
            // Skips queuing while a load with this id is pending, so repeated sync and person
            // events don't stack up metadata queries.
            if (!Content.getInstance().getEdit().hasLoadTask(METADATA_LOADER_ID)) {
                final Content content = Content.getInstance();
                final MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);
                final QueryBuilder queryBuilder = metadataDao.queryBuilder();
                // Selects rows whose type column is "medication_scans_status"; the result arrives
                // later as a RestoreContentEvent.
                queryBuilder.where().eq("type", "medication_scans_status");
                content.getEdit().load(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        } catch (SQLException e) {
            // A failure while building the query is reported and not rethrown; the card keeps its
            // current state.
            CareDroidBugReport.reportWithException(TAG, "Failed to query metadata", e);
        }
    }

    private void performScan() {
        // Without module settings, or without a camera, the medications module gets an add action
        // instead of the scan action.
        if (mSettings == null || mSettings.isCameraNotAvailable()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                    .forPerson(getUri())
                    .on("medications")
                    .build());
        } else {
            mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                    .forPerson(getUri())
                    .on("medications")
                    .build());
        }

    }
}
