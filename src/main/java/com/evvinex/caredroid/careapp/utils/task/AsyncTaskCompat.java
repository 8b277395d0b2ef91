/*
 * Runs doInBackground on a worker thread and brings progress and the outcome back to the main
 * thread through one shared main-looper Handler. executeOnExecutor moves the status from PENDING
 * to RUNNING, runs onPreExecute on the calling thread, stores the params and submits a FutureTask.
 * The callable posts its result when doInBackground ends, and done() posts one when the future is
 * cancelled. Only the first post reaches finish, which calls onPostExecute or onCancelled, sets
 * FINISHED and calls onFinished. execute goes through SERIAL_EXECUTOR, which hands tasks to the
 * pool one at a time.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task in the manner of the platform's AsyncTask, with the same steps (onPreExecute,
 * doInBackground, onProgressUpdate, onPostExecute or onCancelled on the main thread) on every API
 * level. A task runs at most once.
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "AsyncTaskCompat #" + mCount.getAndIncrement());
        }
    };

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 16, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), sThreadFactory);

    /** Runs tasks one at a time, in the order they were executed. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that the next one is scheduled in finally, even if this one
            // throws; without that the queue would stall.
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing is in flight. Executing A while idle starts A at
            // once, while a B executed during A waits in the deque until A's finally polls it.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    };

    private static Handler sHandler;

    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set by the first postResult, so a task cancelled while running reaches finish once, though
     * both the callable and done() try to post.
     */
    private final AtomicBoolean mResultPosted = new AtomicBoolean();
    private Params[] mParams;
    private final FutureTask<Result> mFuture;

    public AsyncTaskCompat() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } finally {
                    // In finally, so a doInBackground that throws still reaches the main thread
                    // with a null result; the exception itself surfaces only through get, as an
                    // ExecutionException.
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before it ran still gets its onCancelled.
                if (isCancelled()) {
                    // isCancelled here is FutureTask's own. If the task is cancelled before it
                    // runs, the callable never runs, so this is the only post and onCancelled gets
                    // null; if it is cancelled mid-run, this post comes first and the later
                    // background result is dropped.
                    postResult(null);
                }
            }
        };
    }

    /**
     * Created lazily and under the class lock, so every task shares one Handler bound to the main
     * looper, whichever thread asks first.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    // ------------------------------------------------------------------------
    // STEPS
    // ------------------------------------------------------------------------

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected void publishProgress(final Progress... values) {
        // Once the task is cancelled, new progress is dropped; updates already posted still run,
        // in the order they were posted.
        if (!isCancelled()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    /**
     * Hands the result to the main thread (onPostExecute, or onCancelled when cancelled); only the
     * first call per task does so.
     */
    private Result postResult(final Result result) {
        if (mResultPosted.compareAndSet(false, true)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    finish(result);
                }
            });
        }
        return result;
    }

    private void finish(final Result result) {
        // Reads the flag at delivery time, so a cancel that arrives after doInBackground finished
        // but before this runs still leads to onCancelled, with the real result.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // FINISHED is set only after the callbacks, so getStatus still reads RUNNING while
        // onPostExecute or onCancelled runs.
        mStatus = Status.FINISHED;
        onFinished(result, isCancelled());
    }

    /** After onPostExecute or onCancelled, even where a subclass leaves those empty. */
    void onFinished(final Result result, final boolean cancelled) {
    }

    // ------------------------------------------------------------------------
    // CONTROL
    // ------------------------------------------------------------------------

    public final Status getStatus() {
        return mStatus;
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(final boolean mayInterruptIfRunning) {
        // The flag is set first, so isCancelled, publishProgress and finish see it even when the
        // future has already completed and cancel returns false.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final AsyncTaskCompat<Params, Progress, Result> execute(final Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * Must be called on the main thread; throws IllegalStateException when the task already ran.
     */
    public final AsyncTaskCompat<Params, Progress, Result> executeOnExecutor(final Executor executor,
                                                                            final Params... params) {
        // Any status other than PENDING throws, so a second execute fails even after the first run
        // has finished.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        // Stored before the future is submitted, because the callable reads mParams when it runs.
        mParams = params;
        executor.execute(mFuture);
        return this;
    }

}
