/*
 * Holds one immutable step of a sync run keyed by belovedId rather than a local id. The static
 * factories are the only constructors. start and progress mark the run as syncing, finish sets
 * progress 100, and failed sets 0 and keeps the exception. Getters read the id, progress and
 * result, while the syncing flag appears only in toString.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ProfilesSyncEvent {

    private final long belovedId;
    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private ProfilesSyncEvent(long belovedId, int progress, CareDroidException result, boolean isSyncing) {
        this.belovedId = belovedId;
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static ProfilesSyncEvent start(long belovedId) {
        return new ProfilesSyncEvent(belovedId, 0, null, true);
    }

    @Produce
    public static ProfilesSyncEvent finish(long belovedId) {
        return new ProfilesSyncEvent(belovedId, 100, null, false);
    }

    @Produce
    public static ProfilesSyncEvent progress(long belovedId, int progress) {
        return new ProfilesSyncEvent(belovedId, progress, null, true);
    }

    @Produce
    public static ProfilesSyncEvent failed(long belovedId, CareDroidException result) {
        // The belovedId is kept on failure too, so a subscriber can tell whose run failed, even
        // though progress is back at 0.
        return new ProfilesSyncEvent(belovedId, 0, result, false);
    }

    public final long getBelovedId() {
        return belovedId;
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ProfilesSyncEvent{" +
                "mBelovedId=" + belovedId +
                ", mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
