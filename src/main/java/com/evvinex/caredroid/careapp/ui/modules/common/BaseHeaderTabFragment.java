/*
 * Base class for list tabs shown in the header pager. It inflates the shared list-tab layout and
 * gives the list the host fragment's non-scrollable event listener. It also wraps the list in a
 * scrollable container that the host can query. The host is taken from the parent fragment in
 * onCreate, so that step must come before onCreateView reads it. A pull-to-refresh starts a sync
 * for the person id read from the fragment's uri argument.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import android.support.v4.widget.SwipeRefreshLayout;

public abstract class BaseHeaderTabFragment extends BaseProgressCollectionFragment implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.module_home_tab_list) protected DelegateNonScrollEventListView mListView;

  private BaseScrollableContainer mScrollableContainer;
  /**
   * Starts as FALLBACK, whose listener is null, so the list gets a defined value even when there
   * is no parent fragment.
   */
  private BaseHeaderTabsAdapter.TabsHostWrapper mTabsHostWrapper = BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK;

  /**
   * Replaces any arguments already on the fragment with one holding uri under
   * KEY_FRAGMENT_URI_ARG, then returns the same fragment for chaining.
   */
  public static <T extends BaseHeaderTabFragment> T setupInstance(final T fragment, final Uri uri) {
    Bundle args = new Bundle();
    args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null parent falls back to FALLBACK, but a parent that is not a TabsHostWrapper makes this
    // cast throw ClassCastException.
    setTabsHostWrapper((BaseHeaderTabsAdapter.TabsHostWrapper) getParentFragment());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    // mListView is used right after this call, so the super call must already have inflated and
    // bound it.
    View root = super.onCreateView(inflater, container, savedInstanceState);

    mListView.setNonScrollableEventListener(mTabsHostWrapper.getNonScrollableEventListener());

    mScrollableContainer = new ListViewScrollableContainer();
    mScrollableContainer.setScrollableView(mListView);

    return root;
  }

  @Override
  public void onRefresh() {
    UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_module_home_list_tab;
  }

  @Override
  protected int getContentType() {
    return 0;
  }

  @Override
  public BaseScrollableContainer getScrollableContainer() {
    return mScrollableContainer;
  }

  private void setTabsHostWrapper(final BaseHeaderTabsAdapter.TabsHostWrapper tabsHostWrapper) {
    mTabsHostWrapper = tabsHostWrapper != null ? tabsHostWrapper : BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK;
  }
}
