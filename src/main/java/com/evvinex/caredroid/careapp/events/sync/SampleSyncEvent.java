/*
 * Holds one immutable step of a sync run for a local id, with progress, any failure and a syncing
 * flag. Only the static factories build it. Getters read id, progress and result, and toString
 * prints all four fields under the TrackingSyncEvent label.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class SampleSyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private SampleSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static SampleSyncEvent start(long localId) {
        return new SampleSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static SampleSyncEvent finish(long localId) {
        return new SampleSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static SampleSyncEvent progress(long localId, int progress) {
        // Stored without a range check and with syncing set.
        return new SampleSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static SampleSyncEvent failed(long localId, CareDroidException result) {
        // Progress 0 is shared with start, so only a non-null getResult marks this event as a
        // failure.
        return new SampleSyncEvent(localId, 0, result, false);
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
        return "TrackingSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
