package com.evvinex.caredroid.careapp.utils.task;

import android.os.Handler;
import android.os.Message;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;

import java.util.concurrent.Executor;

/**
 * <p>
 * An async task that runs {@link #run(Object...)} inside a session scope during <code>doInBackground(Params... params)</code>.
 * It is cancelled if no session scope can be entered or if the session is logged out.
 * </p>
 * <ul>
 * <li>onPreExecute() {@link #onPreExecute()}</li>
 * <li>onPostExecute(params) {@link #onPostExecute(Object)}</li>
 * <li>onCancelled(params) {@link #onCancelled(Object)}</li>
 * <li>onUpdate() {@link #onProgressUpdate(Object...)}</li>
 * <li>{@link #run(Object...)} runs while registered with the session controller</li>
 * </ul>
 */
public abstract class AuthenticatedAsyncTask<Activity, Params, Progress, Result>
        extends DetachableTask<Activity, Params, Progress, Result>
        implements SessionController.Callback {

    // Message sent from worker thread to UI thread.
    private static final int MESSAGE_POST_RESULT = 1;

    private static final int MESSAGE_POST_PROGRESS = 2;

    /**
     * One static handler shared by all instances, so result and progress messages go to the thread
     * whose looper it bound when the class loaded.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    private static class AsyncTaskResult<Data> {

        /**
         * Raw task type; the handler dispatches back to whichever instance posted the message.
         */
        final AuthenticatedAsyncTask task;

        final Data[] data;

        AsyncTaskResult(AuthenticatedAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public AuthenticatedAsyncTask() {
        this(null, null);
    }

    public AuthenticatedAsyncTask(EnhancedAsyncTask.Tracker tracker) {
        this(null, tracker);
    }

    public AuthenticatedAsyncTask(Activity activity, EnhancedAsyncTask.Tracker tracker) {
        super(activity, tracker);
    }

    /**
     * Runs the runnable on the parallel executor inside a session scope, registered with the SessionController.
     */
    public static EnhancedAsyncTask<Void, Void, Void> runAsyncParallel(final Runnable runnable) {
        return runAsyncInternal(PARALLEL_EXECUTOR, runnable);
    }

    public static EnhancedAsyncTask<Void, Void, Void> runAsyncSerial(Runnable runnable) {
        return runAsyncInternal(SERIAL_EXECUTOR, runnable);
    }

    private static EnhancedAsyncTask<Void, Void, Void> runAsyncInternal(final Executor executor, final Runnable runnable) {
        final EnhancedAsyncTask<Void, Void, Void> newInstance = new EnhancedAsyncTask<Void, Void, Void>(null) {

            @Override
            protected Void doInBackground(final Void[] params) {
                // A failed beginScope never reaches the try, so endScope and removeCallback run
                // only for a scope that was actually entered.
                if (SessionController.getInstance().beginScope()) {

                    // A local callback stands in because the anonymous task is not itself a
                    // SessionController.Callback; only logout events cancel the task.
                    final SessionController.Callback callback = new SessionController.Callback() {

                        @Override
                        public void onSessionLoginStarted() {

                        }

                        @Override
                        public void onSessionLoginFinished() {

                        }

                        @Override
                        public void onSessionLoginFailed(CareDroidException error) {

                        }

                        @Override
                        public void onSessionInvalidated(CareDroidException exception) {

                        }

                        @Override
                        public void onSessionFatalFailure(CareDroidException exception) {

                        }

                        @Override
                        public void onSessionLogoutStarted() {
                            cancel(true);
                        }

                        @Override
                        public void onSessionLogoutFinished() {
                            cancel(true);
                        }

                        @Override
                        public void onSessionLogoutFailed(CareDroidException exception) {

                        }
                    };

                    try {
                        // Registers a callback to know when session is logged out,
                        // for the task to cancel itself immediately
                        SessionController.getInstance().addCallback(callback);
                        runnable.run();
                    } finally {
                        // Cancel session callback
                        SessionController.getInstance().removeCallback(callback);
                        // Unlock session
                        SessionController.getInstance().endScope();
                    }
                } else {
                    cancel(true);
                }
                return null;
            }
        };
        // The runnable's outcome is not reported; callers get the task back only to track or
        // cancel it.
        return newInstance.executeInternal(executor, false, null);
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        if (SessionController.getInstance().beginScope()) {
            try {
                // Registers itself as a callback to know when session is logged out,
                // for it to cancel itself immediately
                SessionController.getInstance().addCallback(this);
                // The result is posted to the handler before the scope ends, so finish may run on
                // the handler thread while the finally block is still executing.
                result = postResult(run(params));
            } finally {
                // Cancel session callback
                SessionController.getInstance().removeCallback(this);
                // Unlock session
                SessionController.getInstance().endScope();
            }
        } else {
            // Without a session scope, run is never called and the result stays null.
            cancel(true);
        }
        // Also returned through the normal task pipeline, so a result can be delivered both
        // through finish and through the base class.
        return result;
    }

    /**
     * Work executed in the background inside the session scope.
     *
     * @param params Params for the task type.
     * @return Result result of the task.
     */
    protected abstract Result run(Params... params);

    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {

    }

    @Override
    public void onSessionInvalidated(CareDroidException exception) {

    }

    @Override
    public void onSessionFatalFailure(CareDroidException exception) {

    }

    /**
     * Both logout phases cancel with interrupt; cancel is idempotent, so the second call has no
     * further effect.
     */
    @Override
    public void onSessionLogoutStarted() {
        cancel(true);
    }

    @Override
    public void onSessionLogoutFinished() {
        cancel(true);
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {

    }

    private Result postResult(Result result) {
        // Wraps the single result in an array; handleMessage reads it back as data[0].
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult(this, result));
        message.sendToTarget();
        return result;
    }

    private void finish(Result result) {
        // The cancelled state is checked only when the message is handled, so a cancel that
        // arrives after run returns still routes to onCancelled.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    @Override
    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress... values) {

    }

    protected final void publishProgress(Progress... values) {
        // Progress published after cancellation is dropped instead of being delivered.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }
}
