/*
 * Immutable snapshot of a synchronization run's state, built only by static factories that carry
 * Otto's @Produce annotation. Each factory fixes one combination of progress, result exception,
 * running flag, entity-gone flag, cancellation and enforce state. The shorter constructors chain
 * into the six-argument one, filling unspecified flags with false and the enforce state with
 * ENFORCE_NO_STATE. Subscribers read the state back through the getters, and isFailed is derived
 * from the stored exception.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.squareup.otto.Produce;

/**
 * Event used to notify that current synchronization process state has changed
 */
public class SyncEvent {

    /** The current progress of synching */
    private final       int        progress;
    /** The result of the current running sync attempt */
    private final       CareDroidException result;
    /** Tells if the synchronization process is running */
    private final       boolean    syncing;
    /** Indicates if the current sync attempt met a deleted entity */
    private final       boolean    entityGone;
    private final       boolean    cancelled;
    /**
     * Only the cancelled factory sets a value other than ENFORCE_NO_STATE; every other path
     * reaches the full constructor through the five-argument one.
     */
    private final SyncAdapter.EnforceState enforceState;

    private SyncEvent(int progress, CareDroidException result, boolean syncing) {
        this(progress, result, syncing, false);
    }

    private SyncEvent(int progress, CareDroidException result, boolean syncing, boolean isEntityGone) {
        this(progress, result, syncing, isEntityGone, false);
    }


    private SyncEvent(int progress, CareDroidException result, boolean syncing, boolean entityGone,
                      boolean cancelled) {
        this(progress, result, syncing, entityGone, false, SyncAdapter.EnforceState.ENFORCE_NO_STATE);
    }

    private SyncEvent(int progress, CareDroidException result, boolean syncing, boolean entityGone, boolean cancelled,
                      SyncAdapter.EnforceState enforceState) {
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
        this.entityGone = entityGone;
        this.cancelled = cancelled;
        this.enforceState = enforceState;
    }


    @Produce
    public static SyncEvent start() {
        return new SyncEvent(0, null, true);
    }

    @Produce
    public static SyncEvent finish() {
        // Together with start, this frames one run: start reports progress 0 with syncing true,
        // and finish reports 100 with syncing false.
        return new SyncEvent(100, null, false);
    }

    @Produce
    public static SyncEvent cancelled(SyncAdapter.EnforceState add) {
        // Calls the full constructor directly, so the true cancelled flag and the caller's enforce
        // state are stored; progress is reset to 0.
        return new SyncEvent(0, null, false, false, true, add);
    }

    @Produce
    public static SyncEvent progress(int progress) {
        // The value is stored as given, with no range check.
        return new SyncEvent(progress, null, true);
    }

    @Produce
    public static SyncEvent failed(CareDroidException e) {
        return new SyncEvent(0, e, false);
    }

    @Produce
    public static SyncEvent entityGone(CareDroidException e) {
        // The exception is stored here as well, so isFailed reports true for entity-gone events
        // too, unless CareDroidException.isNull(e) holds.
        return new SyncEvent(0, e, false, true);
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        return result;
    }

    public final boolean isEntityGone() {
        return entityGone;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final SyncAdapter.EnforceState getEnforceState() {
        return enforceState;
    }

    public final boolean isFailed() {
        // Failure is judged from the stored exception, not from a separate flag. start, finish,
        // progress and cancelled store null as the result, while failed and entityGone store the
        // caller's exception.
        return !CareDroidException.isNull(result);
    }

    @Override
    public String toString() {
        return "SyncEvent{" + "mProgress=" + progress + ", mResult=" + result + ", mIsSyncing=" + syncing
               + ", mCancelled=" + cancelled + ", mIsEntityGone=" + entityGone + '}';
    }
}
