/*
 * Reports progress of a calendar events synchronization for one local id and implements the
 * ISyncEvent marker interface. The start, progress, finish and failed factories set progress to 0,
 * the given value, 100 and 0. They mark syncing only for start and progress, and set a
 * CareDroidException only on failure. Getters expose the local id, progress and result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event to notify the Calendar events sync status
 */
public class CalendarEventsSyncEvent implements ISyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;

    private CalendarEventsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static CalendarEventsSyncEvent start(long localId) {
        return new CalendarEventsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static CalendarEventsSyncEvent finish(long localId) {
        return new CalendarEventsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CalendarEventsSyncEvent progress(long localId, int progress) {
        // The caller's value is stored unchanged with syncing set, so a call with 100 gives the
        // same progress as finish but still reports syncing.
        return new CalendarEventsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CalendarEventsSyncEvent failed(long localId, CareDroidException result) {
        // Failure resets progress to 0, so a subscriber reading only getProgress sees the same
        // value as start; getResult is what tells them apart.
        return new CalendarEventsSyncEvent(localId, 0, result, false);
    }

    // ----------
	// ACCESSORS
	// ----------

    /** @return the local ID related to this synchronization. */
    public final long getLocalId() {
        return mLocalId;
    }

    public final int getProgress() {
        return mProgress;
    }

    public final CareDroidException getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "CalendarEventsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
