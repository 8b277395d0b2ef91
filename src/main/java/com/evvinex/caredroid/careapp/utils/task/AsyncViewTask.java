/*
 * Base for async tasks tied to a view, held only weakly so a pending task does not keep the view
 * alive.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class AsyncViewTask<PARAM, PROGRESS, RESULT> extends AsyncTaskCompat<PARAM, PROGRESS, RESULT> {

    private final WeakReference<View> viewRef;

    public AsyncViewTask(View view) {
        super();
        this.viewRef = new WeakReference<View>(view);
    }

    /**
     * Null once the view is collected.
     */
    protected final View getView() {
        return this.viewRef.get();
    }

}
