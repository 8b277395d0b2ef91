package com.evvinex.caredroid.careapp.utils.task;

import java.lang.ref.WeakReference;

/**
 * A base task implementation that supports detach and attach activity during its life cycle
 */
public abstract class DetachableTask<Activity, Params, Progress, Result> extends EnhancedAsyncTask<Params, Progress, Result> {
    /**
     * Weak so a detached or destroyed activity can be collected while the task runs; set to null
     * by detach.
     */
    private WeakReference<Activity> mContext;

    protected DetachableTask() {
        this(null, null);
    }

    protected DetachableTask(Activity activity) {
        this(activity, null);
    }

    protected DetachableTask(Activity activity, Tracker tracker) {
        super(tracker);
        mContext = new WeakReference<>(activity);
    }

    private boolean mIsDone = false;
    private Exception mException = null;

    /**
     * Cancellation clears any stored exception but leaves isDone unchanged.
     */
    @Override
    protected void onCancelled(Result result) {
        setException(null);
    }

    @Override
    protected void onSuccess(final Result result) {
        setIsDone(true);
    }

    @Override
    public boolean isCancelled() {
        return super.isCancelled();
    }

    protected Activity getActivity() {
        // Null after detach, or once the referenced activity has been collected.
        return mContext != null ? mContext.get() : null;
    }

    public boolean isDone() {
        return mIsDone;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public void setIsDone(boolean isDone) {
        mIsDone = isDone;
    }

    /**
     * Drops the reference to the activity.
     */
    public void detach() {
        // Until attach is called, getActivity returns null.
        mContext = null;
    }

    /**
     * Attaches a new activity to the task.
     *
     * @param activity The new activity.
     */
    public void attach(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

}
