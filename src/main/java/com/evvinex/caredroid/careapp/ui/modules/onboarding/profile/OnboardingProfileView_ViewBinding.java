/*
 * Wires an OnboardingProfileView to its inflated layout. The constructor finds the pager, step
 * strip and previous and next buttons under the source view, stores them in the target's fields,
 * and resolves a grey colour into mDisabledColor. unbind clears the view fields and the held
 * target, and a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;

public class OnboardingProfileView_ViewBinding<T extends OnboardingProfileView> implements Unbinder {
    protected T target;

    @UiThread
    public OnboardingProfileView_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or a view of another type fails here with an
        // error that names the field, not later at first use.
        target.mPager = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_pager, "field 'mPager'", LockableViewPager.class);
        target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
        target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_bton_prev, "field 'mPrevButton'", Button.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_bton_next, "field 'mNextButton'", Button.class);

        Context context = source.getContext();
        // Resolving through ResourcesCompat with the context theme gives a themed colour on
        // platform versions whose Resources.getColor takes no theme.
        target.mDisabledColor = ResourcesCompat.getColor(context.getResources(), R.color.grey_500, context.getTheme());
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a double unbind fails loudly instead of
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mPager = null;
        target.mStepPagerStrip = null;
        target.mPrevButton = null;
        target.mNextButton = null;

        this.target = null;
    }
}
