/*
 * Binds the gender spinner of OnboardingProfilePageGenderView by view id and clears it again on
 * unbind. The constructor runs on the UI thread with the inflated root view.
 * findRequiredViewAsType throws if the id is absent or the view is not a HighlightSelectedSpinner.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class OnboardingProfilePageGenderView_ViewBinding<T extends OnboardingProfilePageGenderView> implements Unbinder {
  protected T target;

  @UiThread
  public OnboardingProfilePageGenderView_ViewBinding(T target, View source) {
    this.target = target;

    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_gender_spinner, "field 'mGenderView'", HighlightSelectedSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGenderView = null;

    this.target = null;
  }
}
