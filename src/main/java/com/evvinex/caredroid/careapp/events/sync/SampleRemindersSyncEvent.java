/*
 * Describes one step of a sync run for a local id as an immutable event created only through the
 * static factories. There are no getters, so id, progress, failure and the syncing flag are read
 * only by toString. Progress reads 0 on start and failure, 100 on finish, and the caller's value
 * otherwise.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class SampleRemindersSyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private SampleRemindersSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static SampleRemindersSyncEvent start(long localId) {
        return new SampleRemindersSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static SampleRemindersSyncEvent finish(long localId) {
        return new SampleRemindersSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static SampleRemindersSyncEvent progress(long localId, int progress) {
        return new SampleRemindersSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static SampleRemindersSyncEvent failed(long localId, CareDroidException result) {
        // Stops the run with the exception; this is the only factory that sets a non-null result.
        return new SampleRemindersSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "SampleRemindersSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
