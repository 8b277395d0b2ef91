/*
 * Reports progress of an adherence synchronization for one local id through four factories. start
 * gives progress 0 and syncing, progress stores the caller's value and syncing, finish gives 100
 * and not syncing, and failed gives 0, not syncing and a CareDroidException. Subscribers read it
 * through getProgress and isFinished.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event to notify the Adherence events sync status
 */
public class AdherenceSyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;

    private AdherenceSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing, String service) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static AdherenceSyncEvent start(long localId, String service) {
        return new AdherenceSyncEvent(localId, 0, null, true, service);
    }

    @Produce
    public static AdherenceSyncEvent finish(long localId, String service) {
        return new AdherenceSyncEvent(localId, 100, null, false, service);
    }

    @Produce
    public static AdherenceSyncEvent progress(long localId, int progress, String service) {
        return new AdherenceSyncEvent(localId, progress, null, true, service);
    }

    @Produce
    public static AdherenceSyncEvent failed(long localId, CareDroidException result, String service) {
        // Progress is reset to 0 on failure, so isFinished is false for a failed event even before
        // the result is checked.
        return new AdherenceSyncEvent(localId, 0, result, false, service);
    }

    // ----------
	// ACCESSORS
	// ----------

    public final int getProgress() {
        return mProgress;
    }

    /** @return <b>True</b> if synchronization has been finished with success. */
    public final boolean isFinished() {
        // Needs both a result that CareDroidException.isNull accepts and progress exactly 100; for
        // example progress(id, 100, service) also passes, since it too leaves the result null.
        return CareDroidException.isNull(mResult) && mProgress == 100;
    }

    @Override
    public String toString() {
        return "AdherenceEventsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
