/*
 * Describes one step of a sync run with no id, as an immutable event built only by the static
 * factories. There are no getters, so the progress, failure and syncing flag set here are visible
 * only through toString.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class OffersSyncEvent {

    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private OffersSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static OffersSyncEvent start() {
        return new OffersSyncEvent(0, null, true);
    }

    @Produce
    public static OffersSyncEvent finish() {
        return new OffersSyncEvent(100, null, false);
    }

    @Produce
    public static OffersSyncEvent progress(int progress) {
        return new OffersSyncEvent(progress, null, true);
    }

    /**
     * Ends the run with progress 0 and the exception; this is the one case where the result is
     * non-null.
     */
    @Produce
    public static OffersSyncEvent failed(CareDroidException result) {
        return new OffersSyncEvent(0, result, false);
    }

    @Override
    public String toString() {
        return "OfferSyncEvent{" +
                "mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
