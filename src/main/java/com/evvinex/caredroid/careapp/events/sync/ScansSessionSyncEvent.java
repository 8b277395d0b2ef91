/*
 * Holds one immutable step of a sync run for a local id: its progress, any failure and a syncing
 * flag. The static factories are the only way to build it, and getters expose id, progress and
 * result. toString prints the fields under the MedicationScanSyncEvent label, so log lines use
 * that name rather than the class name.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ScansSessionSyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private ScansSessionSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static ScansSessionSyncEvent start(long localId) {
        return new ScansSessionSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static ScansSessionSyncEvent finish(long localId) {
        // Progress 100 with a null result and syncing cleared is the success shape. failed also
        // clears syncing, but sets progress 0 and the exception.
        return new ScansSessionSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static ScansSessionSyncEvent progress(long localId, int progress) {
        return new ScansSessionSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static ScansSessionSyncEvent failed(long localId, CareDroidException result) {
        return new ScansSessionSyncEvent(localId, 0, result, false);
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
        return "MedicationScanSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
