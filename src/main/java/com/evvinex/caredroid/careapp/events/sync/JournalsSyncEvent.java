/*
 * Implements ISyncEvent as an immutable step of a sync run for one local id. Instances come from
 * the four static factories, which set progress to 0, to a caller value or to 100. Only start and
 * progress mark the run as syncing. The getters read id, progress and failure, while the syncing
 * flag appears only in toString.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class JournalsSyncEvent implements ISyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private JournalsSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static JournalsSyncEvent start(long localId) {
        return new JournalsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static JournalsSyncEvent finish(long localId) {
        return new JournalsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static JournalsSyncEvent progress(long localId, int progress) {
        return new JournalsSyncEvent(localId, progress, null, true);
    }

    /**
     * Success and failure both end with syncing false, so a non-null getResult is what marks this
     * case, together with progress 0.
     */
    @Produce
    public static JournalsSyncEvent failed(long localId, CareDroidException result) {
        return new JournalsSyncEvent(localId, 0, result, false);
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
        return "JournalsSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
