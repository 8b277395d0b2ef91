/*
 * Describes one step of a sync run that has no id, as an immutable event built only by the static
 * factories. start and progress set syncing, finish reports 100, and failed reports 0 with the
 * exception. Getters read progress and result, while the syncing flag is shown only by toString.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class NewsFeedSyncEvent {

    private final int progress;
    private final CareDroidException result;
    private boolean syncing;

    private NewsFeedSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.progress = progress;
        this.result = result;
        this.syncing = isSyncing;
    }

    @Produce
    public static NewsFeedSyncEvent start() {
        return new NewsFeedSyncEvent(0, null, true);
    }

    @Produce
    public static NewsFeedSyncEvent finish() {
        return new NewsFeedSyncEvent(100, null, false);
    }

    @Produce
    public static NewsFeedSyncEvent progress(int progress) {
        return new NewsFeedSyncEvent(progress, null, true);
    }

    /**
     * Only the non-null result tells this event apart from start, since both have progress 0.
     */
    @Produce
    public static NewsFeedSyncEvent failed(CareDroidException result) {
        return new NewsFeedSyncEvent(0, result, false);
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "NewsFeedSyncEvent{" +
                "mProgress=" + progress +
                ", mResult=" + result +
                ", mIsSyncing=" + syncing +
                '}';
    }

}
