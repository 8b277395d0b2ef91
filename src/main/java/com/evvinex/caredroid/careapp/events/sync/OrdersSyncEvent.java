/*
 * Carries one step of a sync run without an id as an immutable event, created only through the
 * static factories. toString is the only reader of its fields.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class OrdersSyncEvent {

    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private OrdersSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static OrdersSyncEvent start() {
        // Starts at progress 0 with syncing set and no result.
        return new OrdersSyncEvent(0, null, true);
    }

    @Produce
    public static OrdersSyncEvent finish() {
        // Finish and failed both clear the syncing flag. They differ in progress, 100 here against
        // 0, and in the result, which is null here.
        return new OrdersSyncEvent(100, null, false);
    }

    @Produce
    public static OrdersSyncEvent progress(int progress) {
        return new OrdersSyncEvent(progress, null, true);
    }

    @Produce
    public static OrdersSyncEvent failed(CareDroidException result) {
        return new OrdersSyncEvent(0, result, false);
    }

    @Override
    public String toString() {
        return "OrdersSyncEvent{" +
                "mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
