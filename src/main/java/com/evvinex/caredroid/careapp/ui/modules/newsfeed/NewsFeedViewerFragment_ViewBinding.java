/*
 * Wires the news feed viewer fragment's toolbar, swipe-refresh container and web view into its
 * fields when built with the fragment's root view, and clears those fields again on unbind. The
 * constructor runs on the UI thread after the layout is inflated, and unbind works only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class NewsFeedViewerFragment_ViewBinding<T extends NewsFeedViewerFragment> implements Unbinder {
    /**
     * Fragment whose fields are written; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    protected T target;

    @UiThread
    public NewsFeedViewerFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has another type, so the
        // layout must contain all three views.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_news_feed_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_news_feed_viewer_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mNewsFeedView = Utils.findRequiredViewAsType(source, R.id.module_news_feed_viewer_view, "field 'mNewsFeedView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mSwipeRefreshLayout = null;
        target.mNewsFeedView = null;

        this.target = null;
    }
}
