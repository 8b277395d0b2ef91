/*
 * Binds the fragment's layout to its fields and click handlers. The constructor finds each
 * required view in the source hierarchy and stores it on the fragment. It sends item clicks on the
 * modules and beloveds lists, and debounced clicks on the sign-out root, banner and settings
 * views, to fragment methods. Views that carry a listener are also kept in this object's own
 * fields, so unbind can detach those listeners after it clears the fragment's fields. Butter
 * Knife's Utils lookups throw if a required view is missing or has the wrong type, and the quoted
 * text names the field or method involved.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class MainMenuFragment_ViewBinding<T extends MainMenuFragment> implements Unbinder {
  /**
   * Set to null at the end of unbind, so a null target means the bindings are already cleared.
   */
  protected T target;

  /**
   * These views hold listeners, so they are kept here to let unbind remove them; the banner and
   * settings views have no matching fragment field.
   */
  private View modulesListView;

  private View belovedsListView;

  private View noContentSignoutView;

  private View bannerView;

  private View generalMenuSettingsView;

  @UiThread
  public MainMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBannerBackgroundView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_background, "field 'mBannerBackgroundView'", ImageView.class);
    target.mBannerBelovedAvatarView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_avatar, "field 'mBannerBelovedAvatarView'", AvatarCircleView.class);
    target.mBannerBelovedNameView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_name, "field 'mBannerBelovedNameView'", TextView.class);
    target.mBannerBelovedCaretView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_caret, "field 'mBannerBelovedCaretView'", ImageView.class);
    target.mSwitcherViewRoot = Utils.findRequiredViewAsType(source, R.id.menu_main_switcher_root, "field 'mSwitcherViewRoot'", FrameLayout.class);
    // Finding and casting are split, so the same view can be stored in the fragment field and also
    // get the item-click listener.
    view = Utils.findRequiredView(source, R.id.menu_main_modules_list, "field 'mModulesListView' and method 'onModuleListItemClicked'");
    target.mModulesListView = Utils.castView(view, R.id.menu_main_modules_list, "field 'mModulesListView'", ListView.class);
    this.modulesListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
      ) {
        // Only the row position is passed on; the row view and id are dropped.
        target.onModuleListItemClicked(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_main_beloveds_list, "field 'mBelovedsListView' and method 'onBelovedListItemClicked'");
    target.mBelovedsListView = Utils.castView(view, R.id.menu_main_beloveds_list, "field 'mBelovedsListView'", ListView.class);
    this.belovedsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
      ) {
        target.onBelovedListItemClicked(position);
      }
    });
    target.mContentRootView = Utils.findRequiredView(source, R.id.menu_main_content_root, "field 'mContentRootView'");
    target.mNoContentRootView = Utils.findRequiredView(source, R.id.menu_main_no_content_root, "field 'mNoContentRootView'");
    view = Utils.findRequiredView(source, R.id.menu_main_no_content_signout_root, "field 'mNoContentSignoutView' and method 'onSignoutClickAsked'");
    target.mNoContentSignoutView = view;
    this.noContentSignoutView = view;
    // Butter Knife's debouncing listener ignores more clicks until its re-enable step posted on
    // the view has run, so fast repeat taps call sign-out once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignoutClickAsked();
      }
    });
    target.mSignoutIconView = Utils.findRequiredViewAsType(source, R.id.menu_main_no_content_signout_img, "field 'mSignoutIconView'", ImageView.class);
    // The banner is bound only for its click handler, so the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.menu_main_banner, "method 'onBannerClickAsked'");
    this.bannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBannerClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_main_beloveds_general_menu_settings, "method 'onMenuSettings'");
    this.generalMenuSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuSettings();
      }
    });
  }

  /**
   * CallSuper requires a subclass that overrides unbind to call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, instead of calling methods on the view fields that were already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBannerBackgroundView = null;
    target.mBannerBelovedAvatarView = null;
    target.mBannerBelovedNameView = null;
    target.mBannerBelovedCaretView = null;
    target.mSwitcherViewRoot = null;
    target.mModulesListView = null;
    target.mBelovedsListView = null;
    target.mContentRootView = null;
    target.mNoContentRootView = null;
    target.mNoContentSignoutView = null;
    target.mSignoutIconView = null;

    ((AdapterView<?>) modulesListView).setOnItemClickListener(null);
    // Listeners are removed before the references are dropped, so the detached views no longer
    // call into the fragment.
    modulesListView = null;
    ((AdapterView<?>) belovedsListView).setOnItemClickListener(null);
    belovedsListView = null;
    noContentSignoutView.setOnClickListener(null);
    noContentSignoutView = null;
    bannerView.setOnClickListener(null);
    bannerView = null;
    generalMenuSettingsView.setOnClickListener(null);
    generalMenuSettingsView = null;

    // Cleared last, so the check at the top rejects any later unbind call.
    this.target = null;
  }
}
