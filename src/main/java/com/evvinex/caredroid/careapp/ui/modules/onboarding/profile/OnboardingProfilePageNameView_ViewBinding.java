/*
 * Binds the title TextView and the ClearEditText of OnboardingProfilePageNameView by view id, and
 * clears both on unbind. The constructor runs on the UI thread with the inflated root view.
 * findRequiredViewAsType throws if either id is absent or has the wrong view type, and the error
 * message names the field.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class OnboardingProfilePageNameView_ViewBinding<T extends OnboardingProfilePageNameView> implements Unbinder {
  protected T target;

  @UiThread
  public OnboardingProfilePageNameView_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_name_title, "field 'mTitleView'", TextView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_name_edit, "field 'mEditView'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mEditView = null;

    this.target = null;
  }
}
