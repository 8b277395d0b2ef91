/*
 * Binds the review subtitle SpannableTextView of OnboardingProfileReview by view id and clears it
 * on unbind. findRequiredViewAsType throws when the id is missing or the view has another type.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OnboardingProfileReview_ViewBinding<T extends OnboardingProfileReview> implements Unbinder {
  protected T target;

  @UiThread
  public OnboardingProfileReview_ViewBinding(T target, View source) {
    this.target = target;

    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_review_sub_title, "field 'mSubTitle'", SpannableTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSubTitle = null;

    this.target = null;
  }
}
