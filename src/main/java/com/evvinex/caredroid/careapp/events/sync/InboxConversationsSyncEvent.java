/*
 * Builds immutable snapshots of a sync run tied to one local id, for posting as events. The
 * private constructor leaves the four static factories as the only way to create one. start
 * reports progress 0, progress passes the caller's value through unchecked, finish reports 100,
 * and failed carries the exception. There are no getters, so toString is the only view of the
 * fields.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxConversationsSyncEvent {

    private final long mLocalId;
    private final int mProgress;
    private final CareDroidException mResult;

    private InboxConversationsSyncEvent(long mLocalId, int mProgress, CareDroidException mResult, boolean isSyncing) {
        this.mLocalId = mLocalId;
        this.mProgress = mProgress;
        this.mResult = mResult;
    }

    @Produce
    public static InboxConversationsSyncEvent start(long mLocalId) {
        return new InboxConversationsSyncEvent(mLocalId, 0, null, true);
    }

    @Produce
    public static InboxConversationsSyncEvent finish(long mLocalId) {
        return new InboxConversationsSyncEvent(mLocalId, 100, null, false);
    }

    @Produce
    public static InboxConversationsSyncEvent progress(long mLocalId, int progress) {
        return new InboxConversationsSyncEvent(mLocalId, progress, null, true);
    }

    @Produce
    public static InboxConversationsSyncEvent failed(long mLocalId, CareDroidException mResult) {
        // Progress drops back to 0 here, so a failure differs from a start only by its non-null
        // result.
        return new InboxConversationsSyncEvent(mLocalId, 0, mResult, false);
    }

    @Override
    public String toString() {
        return "InboxConversationsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                '}';
    }

}
