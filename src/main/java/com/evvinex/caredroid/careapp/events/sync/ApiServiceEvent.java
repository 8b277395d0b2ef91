/*
 * Tracks an API service synchronization keyed by both a remote and a local id. The start,
 * progress, finish and failed factories set progress to 0, the given value, 100 and 100. The
 * result is null except on failure, and the syncing flag is true only for start and progress.
 * Getters expose both ids, the progress and the result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event to indicate the status of the Api Service.
 */
public class ApiServiceEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mRemoteId;
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private final boolean            mIsSyncing;

    private ApiServiceEvent(long remoteId, long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mRemoteId = remoteId;
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static ApiServiceEvent start(long remoteId, long localId) {
        return new ApiServiceEvent(remoteId, localId, 0, null, true);
    }

    @Produce
    public static ApiServiceEvent finish(long remoteId, long localId) {
        return new ApiServiceEvent(remoteId, localId, 100, null, false);
    }

    @Produce
    public static ApiServiceEvent progress(long remoteId, long localId, int progress) {
        return new ApiServiceEvent(remoteId, localId, progress, null, true);
    }

    @Produce
    public static ApiServiceEvent failed(long remoteId, long localId, CareDroidException result) {
        // Unlike the other sync events, a failure reports progress 100, so getProgress alone
        // cannot tell failed from finish; getResult does, being non-null when failed received a
        // non-null exception.
        return new ApiServiceEvent(remoteId, localId, 100, result, false);
    }

    // ----------
	// ACCESSORS
	// ----------

    /** @return the remote ID related to this synchronization. */
    public final long getRemoteId() {
        return mRemoteId;
    }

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
        // mRemoteId is left out of this text; only the local id, progress, result and syncing flag
        // are printed.
        return "ApiServiceEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
