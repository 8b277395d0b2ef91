/*
 * Binds the address fragment's title and edit views by ID when constructed and clears them in
 * unbind. findRequiredViewAsType fails if a view is missing or of the wrong type, and a second
 * unbind throws IllegalStateException because target is already null.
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

public class OnboardingProfilePageAddressView_ViewBinding<T extends OnboardingProfilePageAddressView> implements Unbinder {
    protected T target;

    @UiThread
    public OnboardingProfilePageAddressView_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_address_title, "field 'mTitleView'", TextView.class);
        target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_address_edit, "field 'mEditView'", ClearEditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleView = null;
        target.mEditView = null;

        // Dropping the target marks these bindings as cleared for the check above.
        this.target = null;
    }
}
