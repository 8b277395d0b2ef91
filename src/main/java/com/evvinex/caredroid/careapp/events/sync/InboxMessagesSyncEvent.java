/*
 * Builds immutable snapshots of a sync run for one local id, holding a syncing flag alongside
 * progress and any failure. Instances come only from the static factories. start gives 0 and
 * syncing, progress forwards the caller's value, finish gives 100 and not syncing, and failed
 * gives 0 with the exception. toString is the only read path.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxMessagesSyncEvent {

    private final long mLocalId;
    private final int mProgress;
    private final CareDroidException mResult;
    /**
     * The flag is true for start and progress and false for finish and failed, so it alone
     * separates a running event from an ended one.
     */
    private boolean mIsSyncing;

    private InboxMessagesSyncEvent(long mLocalId, int mProgress, CareDroidException mResult, boolean isSyncing) {
        this.mLocalId = mLocalId;
        this.mProgress = mProgress;
        this.mResult = mResult;
        this.mIsSyncing = isSyncing;
    }

    @Produce
    public static InboxMessagesSyncEvent start(long mLocalId) {
        return new InboxMessagesSyncEvent(mLocalId, 0, null, true);
    }

    @Produce
    public static InboxMessagesSyncEvent finish(long mLocalId) {
        return new InboxMessagesSyncEvent(mLocalId, 100, null, false);
    }

    @Produce
    public static InboxMessagesSyncEvent progress(long mLocalId, long msgId,  int mProgress) {
        return new InboxMessagesSyncEvent(mLocalId, mProgress, null, true);
    }

    @Produce
    public static InboxMessagesSyncEvent failed(long mLocalId, long msgId, CareDroidException mResult) {
        return new InboxMessagesSyncEvent(mLocalId, 0, mResult, false);
    }

    @Override
    public String toString() {
        return "InboxMessagesSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
