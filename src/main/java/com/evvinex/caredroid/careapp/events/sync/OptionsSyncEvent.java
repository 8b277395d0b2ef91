/*
 * Carries one step of a sync run without an id, built only through the static factories because
 * the constructor is private. Nothing reads the fields except toString. start and progress mark
 * the run as syncing, finish reports 100, and failed reports 0 with the exception.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class OptionsSyncEvent {

    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private OptionsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static OptionsSyncEvent start() {
        return new OptionsSyncEvent(0, null, true);
    }

    @Produce
    public static OptionsSyncEvent finish() {
        return new OptionsSyncEvent(100, null, false);
    }

    @Produce
    public static OptionsSyncEvent progress(int progress) {
        // Keeps the caller's value as given and leaves the run marked as syncing.
        return new OptionsSyncEvent(progress, null, true);
    }

    @Produce
    public static OptionsSyncEvent failed(CareDroidException result) {
        return new OptionsSyncEvent(0, result, false);
    }

    @Override
    public String toString() {
        return "OptionsSyncEvent{" +
                "mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }
}
