/*
 * Reports progress of a settings synchronization for one local id via four factories. start gives
 * progress 0 and syncing, progress passes the caller's value while syncing, finish gives 100 and
 * not syncing, and failed gives 0, not syncing and a CareDroidException. The class declares no
 * getters, so apart from its type the fields show only through toString.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Loading event to indicate synchronization done for the Single Beloved Settings.
 */
public class BelovedsSettingsSyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final long               mLocalId;
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;

    private BelovedsSettingsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static BelovedsSettingsSyncEvent start(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static BelovedsSettingsSyncEvent finish(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static BelovedsSettingsSyncEvent progress(long localId, int progress) {
        return new BelovedsSettingsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static BelovedsSettingsSyncEvent failed(long localId, CareDroidException result) {
        // Failure resets progress to 0, so a failed event has the same progress as start; only the
        // result and the syncing flag set them apart.
        return new BelovedsSettingsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "BelovedsSettingsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
