/*
 * Butter Knife binding for BaseHomeProfileFragment. The constructor finds each required view in
 * source by id and stores it in the target's fields. It also attaches debounced click listeners
 * that forward to the target's handler methods. unbind() undoes this in one pass: it nulls the
 * target's view fields, detaches both listeners and clears its own references. The target
 * reference doubles as the bound/unbound flag, so unbind() may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnEditButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class BaseHomeProfileFragment_ViewBinding<T extends BaseHomeProfileFragment> implements Unbinder {
  /**
   * Non-null exactly while bound. unbind() sets it to null, and a second unbind() call checks this
   * to fail.
   */
  protected T target;

  /**
   * Kept so unbind() can remove the click listener, because the target's own field is nulled
   * first.
   */
  private View avatarClipRegionView;

  /**
   * This view is not stored on the target, so this reference is the only way unbind() can reach
   * its listener.
   */
  private View insuranceCardRootView;

  @UiThread
  public BaseHomeProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is missing or the view has the wrong type.
    // The quoted description names the field in that error.
    target.mClipperLayout = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_root, "field 'mClipperLayout'", ClipperLayout.class);
    target.mRootScrollContent = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_content_scroll, "field 'mRootScrollContent'", ScrollView.class);
    // The untyped lookup is used here because the view is needed both as a plain View field and as
    // a click target.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_avatar_clip_region, "field 'mAvatarClipRegionView' and method 'onAvatarRootClickAsked'");
    target.mAvatarClipRegionView = view;
    avatarClipRegionView = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so
    // onAvatarRootClickAsked is not fired twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAvatarRootClickAsked();
      }
    });
    target.mPercentComplete = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_percentage_complete, "field 'mPercentComplete'", SpannableTextView.class);
    target.mContactInfoSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactinfo_root, "field 'mContactInfoSection'", LinearLayout.class);
    target.mContactNameSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactname_root, "field 'mContactNameSection'", LinearLayout.class);
    target.mDossierSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_root, "field 'mDossierSection'", LinearLayout.class);
    target.mInsuranceCardImg = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_insurance_card_section_img, "field 'mInsuranceCardImg'", ImageView.class);
    target.mChangeColorImg = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_change_color_img, "field 'mChangeColorImg'", ImageView.class);
    target.mFaithReligionRoot = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_faith_religion_root, "field 'mFaithReligionRoot'", ViewGroup.class);
    target.mFaithReligionTxt = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_faith_religion_value, "field 'mFaithReligionTxt'", TextView.class);
    target.mContentEdit = Utils.findRequiredViewAsType(source, R.id.profile_sticky_view_action_edit, "field 'mContentEdit'", QuickReturnEditButton.class);
    // This view only gets a click handler and is not assigned to any target field.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_dossier_insurance_card_root, "method 'onInsuranceCardsManageClickAsked'");
    insuranceCardRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInsuranceCardsManageClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind() twice fails here instead of silently working on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mClipperLayout = null;
    target.mRootScrollContent = null;
    target.mAvatarClipRegionView = null;
    target.mPercentComplete = null;
    target.mContactInfoSection = null;
    target.mContactNameSection = null;
    target.mDossierSection = null;
    target.mInsuranceCardImg = null;
    target.mChangeColorImg = null;
    target.mFaithReligionRoot = null;
    target.mFaithReligionTxt = null;
    target.mContentEdit = null;

    // Removing the anonymous listeners drops their captured reference to the target, so the views
    // no longer keep the fragment reachable.
    avatarClipRegionView.setOnClickListener(null);
    avatarClipRegionView = null;

    insuranceCardRootView.setOnClickListener(null);
    insuranceCardRootView = null;

    this.target = null;
  }
}
