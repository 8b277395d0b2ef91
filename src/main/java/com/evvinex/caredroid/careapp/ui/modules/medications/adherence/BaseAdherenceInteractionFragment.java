/*
 * Turns taps from an adherence list adapter into database writes, and keeps per-session sets of
 * which data points were checked or unchecked for analytics. Check changes and "take all" go
 * through performStoreDatapoints, which queues a StoreDatapointsTask on the shared Content edit
 * queue under one of four operation ids made in onCreate. Otto events that carry those ids later
 * send completion to hook methods that subclasses override. Subclasses supply the day shown and
 * the ListView. The adapter is created in onViewCreated, so list callbacks can only arrive after
 * that, and the getNum methods read the analytics state that resetAnalyticsCounts clears.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Base class for fragments that manage and/or display adherence
 */
public abstract class BaseAdherenceInteractionFragment extends BaseFragment implements AdherenceAdapterListener, AdherenceEditDetailsDialogFragment.AdherenceEditListener {

    private static final String TAG = BaseAdherenceInteractionFragment.class.getCanonicalName();
    /**
     * Child-fragment tag used to find and replace an edit dialog that is already showing.
     */
    private static final String TAG_EDIT_DIALOG = Authorities.keyName(TAG, "editDialog");

    private AdherenceEditDetailsDialogFragment mEditDialogFragment;
    protected AdherenceAdapter mAdherenceAdapter;

    /**
     * Each of these four ids is built from a fresh random UUID in onCreate, so each instance gets
     * its own ids; completion events are matched against them by loader id.
     */
    private int mAdherenceUpdaterId;
    private int mAdherenceCreaterId;
    private int mTakeAllOperationId;
    private int mAdherenceDeleterId;
    /**
     * Set just before an as-needed point is queued for creation, and passed on when the
     * create-completion event arrives.
     */
    private String mAsDirectedTimestamp;

    /**
     * Starts as the fallback, and setCallback maps null back to it, so calls through this field
     * need no null check.
     */
    protected ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;

    // Analytics-specific stuff:
    private Set<String> mScheduledDatapointsMarked = new HashSet<>();
    /**
     * Scheduled ids marked or unmarked this session; each add removes the id from the opposite
     * set, so an id is in at most one of the two.
     */
    private Set<String> mScheduledDatapointsUnmarked = new HashSet<>();
    /**
     * Counts as-needed points created this session; it rises only when a create completes and
     * falls, never below zero, when a new one is unchecked.
     */
    protected int mNewAsDirectedMarked;
    protected Set<String> mSyncedAsDirectedMarked = new HashSet<>();
    protected Set<String> mSyncedAsDirectedUnmarked = new HashSet<>();
    /**
     * Timestamps at which "take all" was used; resetAnalyticsCounts does not clear this set.
     */
    protected Set<String> mUsedTakeAllAt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement ModuleCallback or the cast throws; with no parent the
        // null falls back to the default callback.
        setCallback((ModuleCallback) getParentFragment());

        mAdherenceUpdaterId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mAdherenceCreaterId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mTakeAllOperationId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mAdherenceDeleterId = Authorities.loaderId(TAG, UUID.randomUUID().toString());

        mUsedTakeAllAt = new HashSet<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty; subclasses are left to fill it.
        mAdherenceAdapter = new AdherenceAdapter(getContext(), new ArrayList<>());
        mAdherenceAdapter.setListener(this);
        getListView().setAdapter(mAdherenceAdapter);
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops the adapter from calling back into a fragment whose view is
        // gone.
        mAdherenceAdapter.setListener(null);
        super.onDestroyView();
    }

    public void setCallback(ModuleCallback callback) {
        mModuleCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    protected void resetAnalyticsCounts() {
        mScheduledDatapointsMarked.clear();
        mScheduledDatapointsUnmarked.clear();
        mSyncedAsDirectedMarked.clear();
        mSyncedAsDirectedUnmarked.clear();
        mNewAsDirectedMarked = 0;
    }

    @Subscribe
    public void onContentDeleted(DeleteContentEvent event) {
        // Events are ignored unless ensureView() returns true.
        if (ensureView()) {
            final long loaderId = event.getLoaderId();
            if (loaderId == mAdherenceDeleterId) {
                onAdherenceDeleteComplete();
            }
        }
    }

    @Subscribe
    public void onStoreDatapointsComplete(ContentOperationEvent event) {
        if (ensureView()) {
            final long loaderId = event.getLoaderId();
            // The loader id tells which queued operation finished; for a create the stored
            // timestamp goes to onAsDirectedDatapointCreated, which bumps mNewAsDirectedMarked.
            if (loaderId == mTakeAllOperationId) {
                onAdherenceTakeAllComplete();
            } else if (loaderId == mAdherenceUpdaterId) {
                onAdherenceUpdateComplete();
            } else if (loaderId == mAdherenceCreaterId) {
                onAsDirectedDatapointCreated(mAsDirectedTimestamp);
            }
        }
    }

    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint adherenceDatapoint) {
        // Noop
    }

    @Override
    public void onAsDirectedDatapointCreated(String timestamp) {
        // Counted on completion, not on the tap, so a create that never completes is not counted.
        mNewAsDirectedMarked++;
    }

    protected void onAdherenceUpdateComplete() {
        // Noop, for sub-classes
    }

    protected void onAdherenceTakeAllComplete() {
        // Noop, for sub-classes
    }

    protected void onAdherenceDeleteComplete() {
        // Noop, for sub-classes
    }

    @Override
    public void onScheduledCheckedChanged(AdherenceDataPoint adherenceDatapoint, Medication medication, boolean checked) {
        // Fill in the medication's dosage where the datapoint has none
        if (!TextUtils.isEmpty(medication.getDosageQuantity()) && TextUtils.isEmpty(adherenceDatapoint.mQuantity)) {
            adherenceDatapoint.mQuantity =  medication.getDosageQuantity();
        }
        if (!TextUtils.isEmpty(medication.getDosageUnit()) && TextUtils.isEmpty(adherenceDatapoint.mUnit)) {
            adherenceDatapoint.mUnit =  medication.getDosageUnit();
        }

        // Analytics sets are updated before the status changes and the write is queued.
        if (checked) {
            addScheduledDatapointsMarked(adherenceDatapoint);
        } else {
            addScheduledDatapointsUnmarked(adherenceDatapoint);
        }

        // "unknown" is the status written for an unchecked point.
        adherenceDatapoint.mStatus = checked ? "taken" : "unknown";
        updateDatapoint(adherenceDatapoint);
    }

    private void addScheduledDatapointsUnmarked(AdherenceDataPoint adherenceDatapoint) {
        // As-directed points are left out here; they are tracked by the as-directed sets instead.
        if (!adherenceDatapoint.mAsDirected) {
            final String id = adherenceDatapoint.getId();
            mScheduledDatapointsUnmarked.add(id);
            mScheduledDatapointsMarked.remove(id);
        }
    }

    /**
     * List form used by "take all".
     */
    private void addScheduledDatapointsMarked(List<AdherenceDataPoint> adherenceDatapoints) {
        for (AdherenceDataPoint adherenceDatapoint : adherenceDatapoints) {
            addScheduledDatapointsMarked(adherenceDatapoint);
        }
    }

    private void addScheduledDatapointsMarked(AdherenceDataPoint adherenceDatapoint) {
        if (!adherenceDatapoint.mAsDirected) {
            final String id = adherenceDatapoint.getId();
            mScheduledDatapointsMarked.add(id);
            mScheduledDatapointsUnmarked.remove(id);
        }
    }

    private void addAsDirectedDatapointsMarked(AdherenceDataPoint adherenceDatapoint) {
        final String id = adherenceDatapoint.getId();
        mSyncedAsDirectedMarked.add(id);
        mSyncedAsDirectedUnmarked.remove(id);
    }

    private void addAsDirectedDatapointsUnmarked(AdherenceDataPoint adherenceDatapoint) {
        final String id = adherenceDatapoint.getId();
        mSyncedAsDirectedUnmarked.add(id);
        mSyncedAsDirectedMarked.remove(id);
    }

    @Override
    public void onAsDirectedCheckedChanged(AdherenceDataPoint adherenceDatapoint, Medication medication, boolean checked) {
        // Three cases: no point and checked creates one; an unsaved point is deleted; a saved
        // point has its status rewritten. No point and unchecked matches no branch and does
        // nothing.
        if (adherenceDatapoint == null && checked) {
            // Create a new as-needed datapoint marked as taken:
            final LocalTime currentTime = DateTime.now(getDate().getZone()).toLocalTime();
            final long dateTime = getDate().withTime(currentTime).getMillis();
            mAsDirectedTimestamp = DateUtils.formatRoundedUtcIsoTime(dateTime, 5);
            final AdherenceDataPoint newAdherenceDataPoint = AdherenceDataPoint.createAsNeededADP(medication, mAsDirectedTimestamp);
            newAdherenceDataPoint.mStatus = "taken";
            createDatapoint(newAdherenceDataPoint);
        } else if (adherenceDatapoint != null && adherenceDatapoint.isNew()) {
            // If we are about to 'uncheck' a new 'as directed' then delete it
            if (mNewAsDirectedMarked > 0) {
                // Floor at zero so a delete with no counted create cannot drive the count
                // negative.
                mNewAsDirectedMarked--;
            }
            // An unsaved point is removed rather than set to "unknown".
            deleteDatapoint(adherenceDatapoint);
        } else if (adherenceDatapoint != null && !adherenceDatapoint.isNew()) {
            adherenceDatapoint.mStatus = checked ? "taken" : "unknown";
            updateDatapoint(adherenceDatapoint);
            // Only saved points feed the as-directed sets; new ones go through
            // mNewAsDirectedMarked.
            if (checked) {
                addAsDirectedDatapointsMarked(adherenceDatapoint);
            } else {
                addAsDirectedDatapointsUnmarked(adherenceDatapoint);
            }
        }
    }

    private void deleteDatapoint(AdherenceDataPoint adherenceDatapoint) {
        // A delete request made while one with the same id is still pending is dropped.
        if (!Content.getInstance().getEdit().hasDeleteTask(mAdherenceDeleterId)) {
            final DeleteBuilder builder = Content.getInstance().getDao(AdherenceDataPoint.class).deleteBuilder();
            try {
                // Matches the row by its local id column, "_id".
                builder.where().eq("_id", adherenceDatapoint.getLocalId());
                Content.getInstance().getEdit().delete(mAdherenceDeleterId, AdherenceDataPoint.class, builder.prepare());
            } catch (SQLException e) {
                // An SQL error while building the query is only printed, and no delete is queued.
                e.printStackTrace();
            }
        }
    }

    private void updateDatapoint(AdherenceDataPoint adherenceDatapoint) {
        performStoreDatapoint(mAdherenceUpdaterId, adherenceDatapoint);
    }

    private void createDatapoint(AdherenceDataPoint adherenceDatapoint) {
        performStoreDatapoint(mAdherenceCreaterId, adherenceDatapoint);
    }

    /**
     * Every passed point is set to taken, stored as one operation, and recorded as marked.
     */
    protected void takeAllDatapoints(List<AdherenceDataPoint> adherenceDataPoints) {
        for (AdherenceDataPoint adherenceDataPoint : adherenceDataPoints) {
            adherenceDataPoint.mStatus = "taken";
        }
        performStoreDatapoints(mTakeAllOperationId, adherenceDataPoints);
        addScheduledDatapointsMarked(adherenceDataPoints);
    }

    /**
     * Writes a batch of points on the Content edit queue: each point is flagged as editing before
     * createOrUpdate, and content-change listeners are notified once after the loop, not per row.
     */
    private static class StoreDatapointsTask implements RunnableExt {

        private final List<AdherenceDataPoint> datapoints;

        private StoreDatapointsTask(List<AdherenceDataPoint> datapoints) {
            this.datapoints = datapoints;
        }

        @Override
        public void run() throws SQLException {
            for (AdherenceDataPoint datapoint : datapoints) {
                datapoint.setIsEditing(true);
                Content.getInstance().getSyncableDao(AdherenceDataPoint.class, false).createOrUpdate(datapoint);
            }
            Content.getInstance().getSyncableDao(AdherenceDataPoint.class, true).notifyContentChanges();
        }
    }

    private void performStoreDatapoint(long operationId, AdherenceDataPoint adherenceDataPoint) {
        List<AdherenceDataPoint> list = new ArrayList<>();
        list.add(adherenceDataPoint);
        performStoreDatapoints(operationId, list);
    }

    private void performStoreDatapoints(long operationId, List<AdherenceDataPoint> adherenceDataPoints) {
        // A request whose id still has a pending task is dropped; for example, a second quick
        // check change before the first write finishes is not stored.
        if (!Content.getInstance().getEdit().hasLoadTask(operationId)) {
            Content.getInstance().getEdit().perform(operationId, new StoreDatapointsTask(adherenceDataPoints));
        }
    }

    @Override
    public void onScheduledInfoClicked(String timeStamp, AdherenceDataPoint adherenceDataPoint, Medication medication) {
        // The child manager keeps the dialog scoped to this fragment.
        final FragmentManager fm = getChildFragmentManager();

        final FragmentTransaction ft = fm.beginTransaction();
        // Removing any existing dialog in the same transaction leaves at most one edit dialog
        // showing.
        final Fragment prev = fm.findFragmentByTag(TAG_EDIT_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back dismiss the dialog by popping the transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        mEditDialogFragment = AdherenceEditDetailsDialogFragment.newInstance(timeStamp, adherenceDataPoint, medication, getDate().getZone().getID());
        // Edits come back through onAdherenceDetailsChanged, which does nothing here unless a
        // subclass overrides it.
        mEditDialogFragment.setListener(this);
        mEditDialogFragment.show(ft, TAG_EDIT_DIALOG);
    }

    @Override
    public void onScheduledTakeAllClicked(String timestamp, List<AdherenceDataPoint> scheduledDatapoints) {
        // Only points not yet taken are rewritten and counted as marked.
        final List<AdherenceDataPoint> notTakenDatapoints = new ArrayList<>();
        for (AdherenceDataPoint datapoint : scheduledDatapoints) {
            if (!datapoint.isTaken()) {
                notTakenDatapoints.add(datapoint);
            }
        }
        mAdherenceAdapter.notifyDataSetChanged();
        // The timestamp is recorded even when every point was already taken and the list is empty.
        mUsedTakeAllAt.add(timestamp);
        takeAllDatapoints(notTakenDatapoints);
    }

    @Override
    public void onShowHideTakenButtonClicked(String timeStamp, boolean hide) {
        // Noop, for sub-classes
    }

    protected abstract DateTime getDate();

    protected abstract ListView getListView();

    protected int getNumScheduledMarked() {
        return mScheduledDatapointsMarked.size();
    }

    protected int getNumScheduledUnmarked() {
        return mScheduledDatapointsUnmarked.size();
    }

    protected int getNumAsDirectedMarked() {
        // Includes new points created this session as well as saved points re-checked.
        return mNewAsDirectedMarked + mSyncedAsDirectedMarked.size();
    }

    protected int getNumAsDirectedUnmarked() {
        return mSyncedAsDirectedUnmarked.size();
    }

    /**
     * Counts changed scheduled ids per event timestamp; for example, marked {a,b} and unmarked {c}
     * with a and b at 08:00 and c at 20:00 give {08:00=2, 20:00=1}. Ids absent from the map are
     * skipped.
     */
    protected Map<String, Integer> getNumScheduledChangedPerTimestamp(Map<String, AdherenceEvent> adherenceEventMap) {
        final Map<String, Integer> map = new HashMap<>();
        final Set<String> allIds = new HashSet<>();
        allIds.addAll(mScheduledDatapointsMarked);
        allIds.addAll(mScheduledDatapointsUnmarked);
        for (String id : allIds) {
            final AdherenceEvent adherenceEvent = adherenceEventMap.get(id);
            if (adherenceEvent != null) {
                if (map.containsKey(adherenceEvent.mTimestamp)) {
                    Integer integer = map.get(adherenceEvent.mTimestamp);
                    // The Integer is unboxed and reboxed, so the new value must be put back into
                    // the map.
                    integer++;
                    map.put(adherenceEvent.mTimestamp, integer);
                } else {
                    map.put(adherenceEvent.mTimestamp, 1);
                }
            }
        }
        return map;
    }

    protected boolean isAdherenceRecorded() {
        // True when any counter is non-zero, so unchecking alone also counts as recording.
        return getNumScheduledMarked() > 0 || getNumAsDirectedMarked() > 0 || getNumScheduledUnmarked() > 0 || getNumAsDirectedUnmarked() > 0;
    }
}
