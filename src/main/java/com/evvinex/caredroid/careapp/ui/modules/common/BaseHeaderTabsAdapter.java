/*
 * Pager adapter that builds each tab's fragment on demand by reflection and keeps a per-tab record
 * of the live fragment. Tabs are registered with addTab in display order. getItem calls the tab
 * class's static newInstance(Uri) with the parent fragment's uri, then setCallback(ModuleCallback)
 * with the parent. instantiateItem and destroyItem keep TabInfo.mFragment matched to the fragment
 * the pager currently holds. getCurrentScrollableContainerWrapper reads that record to give the
 * host a page's scrolling container. Tab fragments are managed by the parent's child fragment
 * manager.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ScrollableContainerWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseHeaderTabsAdapter extends FragmentPagerAdapter {

  private final BaseFragment mParentFragment;
  private final Context mContext;
  /**
   * A tab's index in this list is its pager position; getTabs returns this list itself, so changes
   * made through it affect getCount.
   */
  private final List<TabInfo> mTabs = new ArrayList<>();

  public BaseHeaderTabsAdapter(final Context context, final BaseFragment parentFragment) {
    super(parentFragment.getChildFragmentManager());

    mContext = context;
    mParentFragment = parentFragment;
  }

  public void addTab(final Class<? extends BaseFragment> clazz, final int titleResId) {
    // The title string is resolved once, here, and stored as plain text.
    addTab(clazz, mContext.getString(titleResId));
  }

  public void addTab(final Class<? extends BaseFragment> clazz, final String title) {
    mTabs.add(new TabInfo(clazz, title));
  }

  public TabInfo getTab(final int tabIndex) {
    return mTabs.get(tabIndex);
  }

  public List<TabInfo> getTabs() {
    return mTabs;
  }

  /**
   * Returns null for a position out of range, a page whose fragment is not currently recorded, or
   * a fragment that is not a ScrollableContainerWrapper.
   */
  public BaseScrollableContainer getCurrentScrollableContainerWrapper(final int position) {
    if (position >= 0 && position < mTabs.size()) {
      TabInfo tabInfo = getTab(position);

      if (tabInfo != null && tabInfo.getFragment() instanceof ScrollableContainerWrapper) {
        ScrollableContainerWrapper scrollableContainerWrapper = (ScrollableContainerWrapper) tabInfo.getFragment();

        if (scrollableContainerWrapper != null) {
          return scrollableContainerWrapper.getScrollableContainer();
        }
      }
    }
    return null;
  }

  @Override
  public Fragment instantiateItem(final ViewGroup container, final int position) {
    // The super call may return a fragment the fragment manager already holds instead of one from
    // getItem; recording it here keeps mFragment pointing at the instance actually shown.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    mTabs.get(position).mFragment = fragment;
    return fragment;
  }

  @Override
  public Fragment getItem(final int position) {
    // Any reflection failure, such as a missing method or an exception thrown inside newInstance
    // or setCallback, is rethrown wrapped in IllegalStateException.
    try {
      final TabInfo tabInfo = mTabs.get(position);
      // A fragment already recorded for this tab is reused instead of building a new one.
      if (tabInfo.mFragment == null) {
        Method newInstanceMethod = tabInfo.mClazz.getMethod("newInstance", Uri.class);

        if(newInstanceMethod != null){
          // The receiver is null, so newInstance must be static and return a BaseFragment.
          tabInfo.mFragment = (BaseFragment) newInstanceMethod.invoke(null, mParentFragment.getUri());
        }else{
          throw new IllegalStateException("The fragment " + tabInfo.mClazz + " must implement a newInstance method");
        }

        newInstanceMethod = tabInfo.mClazz.getMethod("setCallback", ModuleCallback.class);

        if(newInstanceMethod != null){
          // The parent is passed as the ModuleCallback; if it is not one, invoke throws and the
          // error is wrapped below.
          newInstanceMethod.invoke(tabInfo.mFragment, mParentFragment);
        }else{
          throw new IllegalStateException("The fragment " + tabInfo.mClazz + " must implement a setCallback method");
        }
      }
      return tabInfo.mFragment;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    super.destroyItem(container, position, object);
    // Clearing the record means the next getItem for this position builds a fresh fragment.
    mTabs.get(position).mFragment = null;
  }

  @Override
  public int getCount() {
    return mTabs.size();
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return mTabs.get(position).getTitle();
  }

  public static class TabInfo {

    private Class<? extends BaseFragment> mClazz;
    private String mTitle;
    private Fragment mFragment; /* Set in getItem and instantiateItem, cleared in destroyItem. */

    private TabInfo(final Class<? extends BaseFragment> clazz, final String title) {
      mClazz = clazz;
      mTitle = title;
    }

    public Class<? extends BaseFragment> getClazz() {
      return mClazz;
    }

    public String getTitle() {
      return mTitle;
    }

    public Fragment getFragment() {
      return mFragment;
    }
  }

  public interface TabsHostWrapper {

    /**
     * Shared default with a null listener, used when no host is available.
     */
    TabsHostWrapper FALLBACK = new TabsHostWrapper() {
      @Override
      public NonScrollableEventListener getNonScrollableEventListener() {
        return null;
      }
    };

    NonScrollableEventListener getNonScrollableEventListener();
  }
}
