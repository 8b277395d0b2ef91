package com.evvinex.caredroid.careapp.utils.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * An {@link AsyncTaskCompat} that reports a result that was not cancelled to
 * {@link #onSuccess(Object)}, runs serially or in parallel, and registers itself while running with
 * an optional {@link Tracker}, so its owner can cancel all of its tasks at once (e.g. when its view
 * goes away).
 */
public abstract class EnhancedAsyncTask<Params, Progress, Result> extends AsyncTaskCompat<Params, Progress, Result> {

    /**
     * The running tasks of one owner. Tasks are held weakly and leave it once finished or cancelled.
     */
    public static class Tracker {

        /**
         * Weak keys let a task that nothing else references drop out. WeakHashMap is not
         * synchronized, so every access locks mTasks.
         */
        private final Set<EnhancedAsyncTask<?, ?, ?>> mTasks =
                Collections.newSetFromMap(new WeakHashMap<EnhancedAsyncTask<?, ?, ?>, Boolean>());

        void add(final EnhancedAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.add(task);
            }
        }

        void remove(final EnhancedAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.remove(task);
            }
        }

        public boolean isRunning(final EnhancedAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                return task != null && mTasks.contains(task);
            }
        }

        /** Cancels (with interrupt) every task still running. */
        public void cancelAll() {
            final List<EnhancedAsyncTask<?, ?, ?>> tasks;
            synchronized (mTasks) {
                // Copied and cleared under the lock, then cancelled outside it, so cancel() never
                // runs while the lock is held.
                tasks = new ArrayList<>(mTasks);
                mTasks.clear();
            }
            for (final EnhancedAsyncTask<?, ?, ?> task : tasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        }

        public void cancel() {
            cancelAll();
        }

        /** Cancels (with interrupt) the running tasks of the class of <b>task</b>, other than it. */
        void cancelOthers(final EnhancedAsyncTask<?, ?, ?> task) {
            final List<EnhancedAsyncTask<?, ?, ?>> tasks;
            synchronized (mTasks) {
                tasks = new ArrayList<>(mTasks);
            }
            for (final EnhancedAsyncTask<?, ?, ?> other : tasks) {
                // Exact class match: subclasses and other anonymous classes keep running.
                if (other != null && other != task && other.getClass() == task.getClass()) {
                    other.cancel(true);
                    // Removed at once, so isRunning is false before the cancelled task finishes.
                    remove(other);
                }
            }
        }
    }

    /** Runs tasks in parallel. */
    public static final Executor PARALLEL_EXECUTOR = THREAD_POOL_EXECUTOR;

    private final Tracker mTracker;

    public EnhancedAsyncTask(final Tracker tracker) {
        mTracker = tracker;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    /** Runs after every other serially started task. Call on the main thread. */
    public final EnhancedAsyncTask<Params, Progress, Result> executeSerial(final Params... params) {
        return executeInternal(SERIAL_EXECUTOR, true, params);
    }

    /** Runs at once on the thread pool. Call on the main thread. */
    public final EnhancedAsyncTask<Params, Progress, Result> executeParallel(final Params... params) {
        return executeInternal(PARALLEL_EXECUTOR, true, params);
    }

    /**
     * Cancels the tracker's running tasks of this task's class, then runs this one at once on the
     * thread pool: only the newest one's result counts. Call on the main thread.
     */
    public final EnhancedAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteParallel(final Params... params) {
        if (mTracker != null) {
            // Runs before this task registers itself, so it never cancels itself.
            mTracker.cancelOthers(this);
        }
        return executeParallel(params);
    }

    /**
     * Starts the task on <b>executor</b>; when <b>tracked</b>, it is registered with its tracker
     * (if any) until it ends.
     */
    protected final EnhancedAsyncTask<Params, Progress, Result> executeInternal(final Executor executor,
                                                                               final boolean tracked,
                                                                               final Params[] params) {
        if (tracked && mTracker != null) {
            // Registered before starting, so cancelAll can reach the task as soon as it is
            // submitted.
            mTracker.add(this);
        }
        executeOnExecutor(executor, params);
        return this;
    }

    @Override
    final void onFinished(final Result result, final boolean cancelled) {
        // Leaves the tracker first, so isRunning is false inside onSuccess.
        untrack();
        // A cancelled task ends without onSuccess; its onCancelled has already run.
        if (!cancelled) {
            onSuccess(result);
        }
    }

    /** The task ended without being cancelled; on the main thread. */
    protected void onSuccess(final Result result) {
    }

    private void untrack() {
        if (mTracker != null) {
            mTracker.remove(this);
        }
    }
}
