/*
 * Binds the birth-date TextView and routes its clicks to onBirthDateClicked, then undoes both in
 * unbind. The constructor keeps the raw view in view2131690409 so that unbind can remove the click
 * listener after the target's field has been cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingProfilePageBirthDateView_ViewBinding<T extends OnboardingProfilePageBirthDateView> implements Unbinder {
    protected T target;

    private View view2131690409;

    @UiThread
    public OnboardingProfilePageBirthDateView_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.module_onboarding_profile_page_birth_date_picker, "field 'mBirthDatePickerView' and method 'onBirthDateClicked'");
        target.mBirthDatePickerView = Utils.castView(view, R.id.module_onboarding_profile_page_birth_date_picker, "field 'mBirthDatePickerView'", TextView.class);
        view2131690409 = view;
        // ButterKnife's DebouncingOnClickListener ignores repeated clicks that arrive before the
        // first has been handled, which limits duplicate dialog opens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBirthDateClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBirthDatePickerView = null;

        view2131690409.setOnClickListener(null);
        view2131690409 = null;

        this.target = null;
    }
}
