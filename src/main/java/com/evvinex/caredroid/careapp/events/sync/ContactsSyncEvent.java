/*
 * Reports progress of a contacts synchronization for one local id and implements the ISyncEvent
 * marker interface. The start, progress, finish and failed factories set progress to 0, the given
 * value, 100 and 0. Syncing is true only for start and progress, and a CareDroidException is set
 * only on failure. Getters expose the local id, progress and result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event to notify the Contacts sync status
 */
public class ContactsSyncEvent implements ISyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;

    private ContactsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static ContactsSyncEvent start(long localId) {
        return new ContactsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static ContactsSyncEvent finish(long localId) {
        return new ContactsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static ContactsSyncEvent progress(long localId, int progress) {
        // The value is stored as given with syncing true, so progress(id, 100) matches finish in
        // getProgress but still reports syncing.
        return new ContactsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static ContactsSyncEvent failed(long localId, CareDroidException result) {
        // Progress drops back to 0 on failure, so getResult rather than getProgress separates a
        // failed event from start.
        return new ContactsSyncEvent(localId, 0, result, false);
    }

    // ----------
	// ACCESSORS
	// ----------

    /** @return the local ID related to this synchronization. */
    public final long getLocalId() {
        return mLocalId;
    }

    public final int getProgress() {
        return mProgress;
    }

    public final CareDroidException getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "ContactsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
