/*
 * Binds the fragment's toolbar and swipe-refresh layout from the source view in the constructor;
 * Utils.findRequiredViewAsType fails when either view is missing. unbind nulls both fields and
 * then the target, so a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class JournalsViewerFragment_ViewBinding<T extends JournalsViewerFragment> implements Unbinder {

    protected T target;
    @UiThread
    public JournalsViewerFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_journal_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_viewer_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }

}
