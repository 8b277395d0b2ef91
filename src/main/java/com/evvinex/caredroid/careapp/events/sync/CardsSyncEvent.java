/*
 * Reports a cards synchronization for one local id. start gives progress 0 and syncing, progress
 * stores the caller's value while syncing, finish gives 100 and not syncing, and failed gives 0,
 * not syncing and a CareDroidException. Getters expose the local id, progress and result. The
 * class does not implement ISyncEvent, so an instanceof check for that marker is false for it.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Loading event to indicate insurance cards synchronization done (multiple cards).
 */
public class CardsSyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;

    private CardsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static CardsSyncEvent start(long localId) {
        return new CardsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static CardsSyncEvent finish(long localId) {
        return new CardsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CardsSyncEvent progress(long localId, int progress) {
        return new CardsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CardsSyncEvent failed(long localId, CareDroidException result) {
        // Failure resets progress to 0, matching start; a non-null getResult is what marks a
        // failed event.
        return new CardsSyncEvent(localId, 0, result, false);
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
        // The printed label is InsuranceCardsSyncEvent rather than the class name, so log searches
        // must use that text.
        return "InsuranceCardsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
