package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.evvinex.caredroid.careapp.controller.SessionController;

/**
 * The loaders' common life cycle: keeps the last {@link LoaderResult}, delivers it again on start,
 * reloads when the content changes, and closes a Cursor it held once replaced or reset. A loader
 * in a session loads inside a session scope and gives an empty result when no one is signed in.
 */
abstract class BaseResultLoader extends AsyncTaskLoader<LoaderResult> {

    private final boolean mInSession;
    private LoaderResult mResult;

    BaseResultLoader(final Context context, final boolean inSession) {
        super(context);
        mInSession = inSession;
    }

    /** Loads the result; on the background thread. */
    abstract LoaderResult load();

    @Override
    public final LoaderResult loadInBackground() {
        if (!mInSession) {
            return load();
        }
        final SessionController controller = SessionController.getInstance();
        if (!controller.beginScope()) {
            // With no session, the load is skipped and an empty result is returned; its getCount()
            // is 0.
            return new LoaderResult<>(null);
        }
        // endScope runs only after a successful beginScope, and it runs even when load throws.
        try {
            return load();
        } finally {
            controller.endScope();
        }
    }

    @Override
    public void deliverResult(final LoaderResult result) {
        // A result that arrives after reset has no receiver, so its cursor is closed at once.
        if (isReset()) {
            close(result);
            return;
        }
        final LoaderResult old = mResult;
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old cursor is closed only after the new result has gone out, so the screen never
        // holds a closed cursor. Closing is skipped when both results wrap the same data.
        if (old != null && old != result && (result == null || old.data != result.data)) {
            close(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // Reload when the content changed while stopped, or when nothing has been loaded yet;
        // otherwise only the cached result is delivered.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final LoaderResult result) {
        close(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        close(mResult);
        mResult = null;
    }

    private static void close(final LoaderResult result) {
        // Only cursors are closed, and a cursor that is already closed is left alone.
        if (result != null && result.data instanceof Cursor && !((Cursor) result.data).isClosed()) {
            ((Cursor) result.data).close();
        }
    }
}
