/*
 * Implements ISyncEvent as an immutable sync step for one local id, holding progress and any
 * failure. The static factories set the values and the getters read them. isComplete combines the
 * two to answer whether the run ended well.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class MedicationsSyncEvent implements ISyncEvent {
    private final long localId;
    private final int progress;
    private final CareDroidException result;

    private MedicationsSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
    }

    @Produce public static MedicationsSyncEvent start(long localId) {
        return new MedicationsSyncEvent(localId, 0, null, true);
    }

    @Produce public static MedicationsSyncEvent finish(long localId) {
        return new MedicationsSyncEvent(localId, 100, null, false);
    }

    @Produce public static MedicationsSyncEvent progress(long localId, int progress) {
        return new MedicationsSyncEvent(localId, progress, null, true);
    }

    @Produce public static MedicationsSyncEvent failed(long localId, CareDroidException result) {
        return new MedicationsSyncEvent(localId, 0, result, false);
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
     * Returns true only for the finish shape: progress exactly 100 and a result that
     * CareDroidException.isNull accepts. progress(id, 100) builds the same field values and so
     * gives the same answer. failed, at progress 0, always gives false.
     */
    public final boolean isComplete() {
        return CareDroidException.isNull(result) && progress == 100;
    }

    @Override
    public String toString() {
        return "MedicationsSyncEvent{" +
            "mLocalId=" + localId +
            ", mProgress=" + progress +
            ", mResult=" + result +
            '}';
    }
}
