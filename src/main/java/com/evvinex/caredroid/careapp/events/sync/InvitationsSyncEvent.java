/*
 * Wraps one step of a sync run for a local id as an immutable event built only through the static
 * factories. start and progress mark the run as syncing, and finish and failed mark it as ended.
 * finish sets progress to 100, while failed keeps the exception with progress 0. There are no
 * getters, so toString is the only output.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InvitationsSyncEvent {

    private final long localId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private InvitationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static InvitationsSyncEvent start(long localId) {
        return new InvitationsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static InvitationsSyncEvent finish(long localId) {
        return new InvitationsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InvitationsSyncEvent progress(long localId, int progress) {
        // The given value is stored as is, with no clamp to the 0 to 100 range that the other
        // factories use.
        return new InvitationsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static InvitationsSyncEvent failed(long localId, CareDroidException result) {
        return new InvitationsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "InvitationsSyncEvent{" +
                "mLocalId=" + localId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
