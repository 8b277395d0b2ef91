/*
 * Holds one immutable step of a sync run for a local id: its progress, any failure, and whether
 * the run is still going. The static factories fix each combination of fields, and the getters
 * expose id, progress and result. The syncing flag has no getter and shows only in toString. A
 * finished run reads progress 100 with a null result; a failed one reads 0 with the exception.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxSyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private InboxSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static InboxSyncEvent start(long localId) {
        return new InboxSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static InboxSyncEvent finish(long localId) {
        return new InboxSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InboxSyncEvent progress(long localId, int progress) {
        return new InboxSyncEvent(localId, progress, null, true);
    }

    /**
     * A subscriber should check getResult before getProgress, since 0 is also the progress that
     * start reports.
     */
    @Produce
    public static InboxSyncEvent failed(long localId, CareDroidException result) {
        return new InboxSyncEvent(localId, 0, result, false);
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

    @Override
    public String toString() {
        return "InboxSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
