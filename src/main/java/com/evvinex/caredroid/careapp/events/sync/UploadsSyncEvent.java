package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event used to notify that current synchronization process state has changed
 */
@SuppressWarnings("UnusedDeclaration")
public class UploadsSyncEvent {

    /** The local identifier for the entity currently being synced */
    private final long localId;
    /** The current progress of synching */
    private final int progress;
    /** The result of the current running sync attempt */
    private final CareDroidException result;
    /** Tells if the synchronization process is running */
    private boolean syncing;

    /**
     * localId ties each event to the upload being synced, so subscribers can filter by entity.
     */
    private UploadsSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    /**
     * Start for one upload: progress 0, syncing true.
     */
    @Produce
    public static UploadsSyncEvent start(long localId) {
        return new UploadsSyncEvent(localId, 0, null, true);
    }

    /**
     * Completion always reports 100 and no result.
     */
    @Produce
    public static UploadsSyncEvent finish(long localId) {
        return new UploadsSyncEvent(localId, 100, null, false);
    }

    /**
     * Progress is stored as given, with no range check here.
     */
    @Produce
    public static UploadsSyncEvent progress(long localId, int progress) {
        return new UploadsSyncEvent(localId, progress, null, true);
    }

    /**
     * Failure resets progress to 0 and keeps the exception for getResult().
     */
    @Produce
    public static UploadsSyncEvent failed(long localId, CareDroidException e) {
        return new UploadsSyncEvent(localId, 0, e, false);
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
        return "UploadsSyncEvent{" + "mLocalId=" + localId + ", mProgress=" + progress + ", mResult=" + result
               + ", mIsSyncing=" + syncing + '}';
    }

}
