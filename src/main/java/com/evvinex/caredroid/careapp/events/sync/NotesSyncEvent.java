/*
 * Implements ISyncEvent as an immutable step of a sync run for one local id. Callers build it only
 * through the static factories: start gives 0, progress passes its value unchecked, finish gives
 * 100, and failed gives 0 with the exception. Only start and progress mark the run as syncing.
 * Getters read id, progress and result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class NotesSyncEvent implements ISyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private NotesSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static NotesSyncEvent start(long localId) {
        return new NotesSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static NotesSyncEvent finish(long localId) {
        return new NotesSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static NotesSyncEvent progress(long localId, int progress) {
        // A value such as 150 or -1 is kept exactly as given.
        return new NotesSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static NotesSyncEvent failed(long localId, CareDroidException result) {
        // Check getResult first, because a failed event and a start event share progress 0.
        return new NotesSyncEvent(localId, 0, result, false);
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
        return "NotesSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
