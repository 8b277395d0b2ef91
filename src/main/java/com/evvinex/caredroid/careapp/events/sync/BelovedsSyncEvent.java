/*
 * Reports progress of a synchronization that carries no id, only progress, a result and two flags.
 * The factories cover start (0, syncing), progress (given value, syncing), finish (100), cancelled
 * (0, no result) and failed (0 with a result). They also cover entityGone, which matches failed
 * but also sets the entity-gone flag. Getters expose only progress and result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Loading event to indicate synchronization done for the Multiple Belovedes.
 */
public class BelovedsSyncEvent {

    // Define some overall attribute
    // -----------------------------
    private final int                mProgress;
    private final CareDroidException mResult;
    private boolean    mIsSyncing;
    private boolean    mIsEntityGone;

    private BelovedsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        // Delegates with mIsEntityGone false; every factory except entityGone goes through this
        // form.
        this(progress, result, isSyncing, false);
    }

    private BelovedsSyncEvent(int progress, CareDroidException result, boolean isSyncing, boolean isEntityGone) {
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
        this.mIsEntityGone = isEntityGone;
    }

    // ----------
	// FACTORIES
	// ----------

    @Produce
    public static BelovedsSyncEvent start() {
        return new BelovedsSyncEvent(0, null, true);
    }

    @Produce
    public static BelovedsSyncEvent finish() {
        return new BelovedsSyncEvent(100, null, false);
    }

    @Produce
    public static BelovedsSyncEvent cancelled() {
        // Holds the same values as start except the syncing flag, which is false here.
        return new BelovedsSyncEvent(0, null, false);
    }

    @Produce
    public static BelovedsSyncEvent progress(int progress) {
        return new BelovedsSyncEvent(progress, null, true);
    }

    @Produce
    public static BelovedsSyncEvent failed(CareDroidException result) {
        return new BelovedsSyncEvent(0, result, false);
    }

    @Produce
    public static BelovedsSyncEvent entityGone(CareDroidException result) {
        // Uses the four-argument constructor, the only path that sets mIsEntityGone true; progress
        // and result are set as in failed.
        return new BelovedsSyncEvent(0, result, false, true);
    }

    // ----------
	// ACCESSORS
	// ----------

    public final int getProgress() {
        return mProgress;
    }

    public final CareDroidException getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "BelovedsSyncEvent{" +
                "mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                ", mIsEntityGone=" + mIsEntityGone +
                '}';
    }
}
