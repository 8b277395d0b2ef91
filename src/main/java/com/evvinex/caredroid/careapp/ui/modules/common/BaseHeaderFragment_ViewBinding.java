/*
 * Puts a BaseHeaderFragment's header, banner, sliding panel and pager views into its fields, hooks
 * up two click handlers, and later releases all of them. The constructor looks up each view by
 * resource id inside the given source view using Butter Knife's Utils. A missing view, or one of
 * the wrong type, fails at once with the quoted field description. Clicks on the banner root go to
 * onOpenPanelAsked and clicks on the banner menu go to onOpenMenuAsked, both through debouncing
 * listeners. unbind may run only once after construction; it nulls every field and detaches both
 * listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.HitRectLinearLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;

/**
 * The type parameter lets a subclass fragment reuse this binding while its own fields stay
 * reachable through target.
 */
public class BaseHeaderFragment_ViewBinding<T extends BaseHeaderFragment> implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept apart from target.mBannerRoot so unbind can remove the listener from the same view
   * instance after the fragment field is cleared.
   */
  private View viewBannerRoot;

  private View viewBannerMenu;

  /**
   * Runs on the UI thread; source must be the inflated root that contains every id below.
   */
  @UiThread
  public BaseHeaderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mContentRoot = Utils.findRequiredViewAsType(source, R.id.module_base_header_content_root, "field 'mContentRoot'", HitRectLinearLayout.class);
    View view;
    // The description names both the field and the click method, so a failed lookup reports both
    // uses of this view.
    view = Utils.findRequiredView(source, R.id.module_base_header_banner_root, "field 'mBannerRoot' and method 'onOpenPanelAsked'");
    // castView checks that the found view is a ViewGroup before it is stored.
    target.mBannerRoot = Utils.castView(view, R.id.module_base_header_banner_root, "field 'mBannerRoot'", ViewGroup.class);
    viewBannerRoot = view;
    // The debouncing listener ignores further clicks until it re-enables itself, so a quick double
    // tap calls onOpenPanelAsked only once; the clicked view is passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOpenPanelAsked(clicked);
      }
    });
    // Stored as a plain View, so no type is checked for this field or for mBannerNameRoot.
    target.mBannerImgTitleRoot = Utils.findRequiredView(source, R.id.module_base_header_banner_img_title_root, "field 'mBannerImgTitleRoot'");
    target.mBannerImg = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_img, "field 'mBannerImg'", ImageView.class);
    target.mBannerNameRoot = Utils.findRequiredView(source, R.id.module_base_header_banner_title_root, "field 'mBannerNameRoot'");
    view = Utils.findRequiredView(source, R.id.module_base_header_banner_menu, "field 'mBannerMenuBton' and method 'onOpenMenuAsked'");
    target.mBannerMenuBton = Utils.castView(view, R.id.module_base_header_banner_menu, "field 'mBannerMenuBton'", ImageView.class);
    viewBannerMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // onOpenMenuAsked takes no argument, so the clicked view is dropped here.
        target.onOpenMenuAsked();
      }
    });
    target.mBannerRoundImg = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_round_img, "field 'mBannerRoundImg'", AvatarProgressCircleView.class);
    target.mBannerTitle = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_title, "field 'mBannerTitle'", TextView.class);
    target.mBannerTitleBottomAnchor = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_title_bottom_anchor, "field 'mBannerTitleBottomAnchor'", FrameLayout.class);
    target.mBannerSubTitle = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_subtitle, "field 'mBannerSubTitle'", TextView.class);
    target.mMenuRoot = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_menu_root, "field 'mMenuRoot'", LinearLayout.class);
    target.mOverlappingHeaderView = Utils.findRequiredViewAsType(source, R.id.module_base_header_overlapping_header_root, "field 'mOverlappingHeaderView'", OverlappingHeaderView.class);
    target.mOverlappingPaneLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_overlapping_pane_root, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_root, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSlidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_panel, "field 'mSlidingUpPanelLayout'", BaseHeaderPanelLayout.class);
    target.mMaskLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_mask, "field 'mMaskLayout'", FrameLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.module_base_header_pager, "field 'mViewPager'", ViewPager.class);
    target.mViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.module_base_header_pager_tabs, "field 'mViewPagerTabs'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentRoot = null;
    target.mBannerRoot = null;
    target.mBannerImgTitleRoot = null;
    target.mBannerImg = null;
    target.mBannerNameRoot = null;
    target.mBannerMenuBton = null;
    target.mBannerRoundImg = null;
    target.mBannerTitle = null;
    target.mBannerTitleBottomAnchor = null;
    target.mBannerSubTitle = null;
    target.mMenuRoot = null;
    target.mOverlappingHeaderView = null;
    target.mOverlappingPaneLayout = null;
    target.mQuickReturnLayout = null;
    target.mSlidingUpPanelLayout = null;
    target.mMaskLayout = null;
    target.mViewPager = null;
    target.mViewPagerTabs = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous listeners that capture the fragment.
    viewBannerRoot.setOnClickListener(null);
    viewBannerRoot = null;
    viewBannerMenu.setOnClickListener(null);
    viewBannerMenu = null;

    // Clearing target last marks the binding as spent for the null check above.
    this.target = null;
  }
}
