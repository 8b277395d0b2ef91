/*
 * Assigns NewsFeedFragment's three bound view fields from the inflated layout and routes list item
 * clicks to onNewsFeedClickAsked. The constructor finds each view by id and throws if one is
 * missing or has the wrong type. unbind undoes every assignment and removes the click listener,
 * and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class NewsFeedFragment_ViewBinding<T extends NewsFeedFragment> implements Unbinder {

    protected T target;

    /**
     * Kept separately so unbind can remove the click listener after the target's list field has
     * been cleared.
     */
    private View newsFeedListView;

    @UiThread
    public NewsFeedFragment_ViewBinding(final T target, View source) {
        this.target = target;


        target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_news_feed_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_news_feed_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);

        View view;
        // The list view serves both the field and the click handler, so it is looked up once and
        // then cast.
        view = Utils.findRequiredView(source, R.id.module_news_feed_list, "field 'mNewsFeedList' and method 'onNewsFeedClickAsked'");
        target.mNewsFeedList = Utils.castView(view, R.id.module_news_feed_list, "field 'mNewsFeedList'", ListView.class);
        newsFeedListView = view;
        ((AdapterView<?>)view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                        // Forwards all four click arguments unchanged to the fragment's handler.
                        target.onNewsFeedClickAsked(p0, p1, p2, p3);
                    }
                });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mQuickReturnLayout = null;
        target.mSwipeRefreshLayout = null;
        target.mNewsFeedList = null;

        ((AdapterView<?>)newsFeedListView).setOnItemClickListener(null);
        newsFeedListView = null;
        this.target = null;
    }
}
