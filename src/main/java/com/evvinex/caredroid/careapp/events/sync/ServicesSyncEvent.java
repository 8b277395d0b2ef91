/*
 * Wraps one step of a sync run for a local id as an immutable event made only by the static
 * factories. Getters expose progress and result, while the id is read only by toString. start
 * gives 0, finish gives 100, failed gives 0 with the exception, and progress gives the caller's
 * value.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ServicesSyncEvent {
    private final long localId;
    private final int progress;
    private final CareDroidException result;

    private ServicesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
    }

    @Produce public static ServicesSyncEvent start(long localId) {
        return new ServicesSyncEvent(localId, 0, null, true);
    }

    @Produce public static ServicesSyncEvent finish(long localId) {
        return new ServicesSyncEvent(localId, 100, null, false);
    }

    @Produce public static ServicesSyncEvent progress(long localId, int progress) {
        return new ServicesSyncEvent(localId, progress, null, true);
    }

    @Produce public static ServicesSyncEvent failed(long localId, CareDroidException result) {
        // A non-null getResult is what marks failure, since start also reports progress 0.
        return new ServicesSyncEvent(localId, 0, result, false);
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ServicesSyncEvent{" +
            "mLocalId=" + localId +
            ", mProgress=" + progress +
            ", mResult=" + result +
            '}';
    }
}
