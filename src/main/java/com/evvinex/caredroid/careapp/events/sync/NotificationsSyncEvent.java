/*
 * Describes one step of a sync run with no id, as an immutable event made only through the static
 * factories. Only progress has a getter; the result and the syncing flag are set by the factories
 * but read only by toString. Progress is 0 on start and on failure, and 100 on finish.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class NotificationsSyncEvent {

    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private NotificationsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static NotificationsSyncEvent start() {
        return new NotificationsSyncEvent(0, null, true);
    }

    @Produce
    public static NotificationsSyncEvent finish() {
        return new NotificationsSyncEvent(100, null, false);
    }

    @Produce
    public static NotificationsSyncEvent progress(int progress) {
        // Marks the run as still syncing and keeps the caller's value without bounds checks.
        return new NotificationsSyncEvent(progress, null, true);
    }

    @Produce
    public static NotificationsSyncEvent failed(CareDroidException result) {
        return new NotificationsSyncEvent(0, result, false);
    }

    public final int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "NotificationsSyncEvent{" +
                "mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
