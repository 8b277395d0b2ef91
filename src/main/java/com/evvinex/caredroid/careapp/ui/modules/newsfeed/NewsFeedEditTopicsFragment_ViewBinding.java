/*
 * Binds the topics screen's toolbar, swipe-refresh layout and topic list from the inflated view
 * into the fragment's fields, and clears them again on unbind. findRequiredViewAsType fails when a
 * view is missing or has another type, so the layout must contain all three.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class NewsFeedEditTopicsFragment_ViewBinding<T extends NewsFeedEditTopicsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NewsFeedEditTopicsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_news_feed_topics_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_news_feed_topics_edit_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mNewsFeedTopicList = Utils.findRequiredViewAsType(source, R.id.module_news_feed_topics_edit_list, "field 'mNewsFeedTopicList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mNewsFeedTopicList = null;

    this.target = null;
  }
}
