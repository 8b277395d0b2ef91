package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event used to notify that current synchronization process state has changed
 */
public class TodosSyncEvent implements ISyncEvent {

    /** The local identifier for the entity currently being synced */
    private final long localId;
    /** The current progress of synching */
    private final int progress;
    /** The result of the current running sync attempt */
    private final CareDroidException result;
    /** Tells if the synchronization process is running */
    private boolean syncing;

    private TodosSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static TodosSyncEvent start(long localId) {
        return new TodosSyncEvent(localId, 0, null, true);
    }

    /**
     * Completion always reports 100 and no result.
     */
    @Produce
    public static TodosSyncEvent finish(long localId) {
        return new TodosSyncEvent(localId, 100, null, false);
    }

    /**
     * Progress is stored as given, with no range check here.
     */
    @Produce
    public static TodosSyncEvent progress(long localId, int progress) {
        return new TodosSyncEvent(localId, progress, null, true);
    }

    /**
     * Failure resets progress to 0 and keeps the exception for getResult().
     */
    @Produce
    public static TodosSyncEvent failed(long localId, CareDroidException e) {
        return new TodosSyncEvent(localId, 0, e, false);
    }

    public final long getLocalId() {
        return localId;
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        return result;
    }

    /**
     * The syncing flag has no getter; it only appears here.
     */
    @Override
    public String toString() {
        return "TodosSyncEvent{" + "mLocalId=" + localId + ", mProgress=" + progress + ", mResult=" + result
               + ", mIsSyncing=" + syncing + '}';
    }
}
