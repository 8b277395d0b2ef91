/*
 * Binds the scan screen's pager, step strip and Prev/Next buttons into an OnboardingScanView by
 * id, and resolves the disabled text color from resources. Butter Knife's required lookups throw
 * if an id is absent or the view has another type. unbind nulls only the four view fields, leaves
 * the color int as it is, and throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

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

public class OnboardingScanView_ViewBinding<T extends OnboardingScanView> implements Unbinder {
    protected T target;

    @UiThread
    public OnboardingScanView_ViewBinding(T target, View source) {
        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_pager, "field 'mPager'", LockableViewPager.class);
        target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
        target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_bton_prev, "field 'mPrevButton'", Button.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_bton_next, "field 'mNextButton'", Button.class);

        Context context = source.getContext();
        // The color is read with the source view's context theme, so theme-dependent color
        // resources resolve for that screen.
        target.mDisabledColor = ResourcesCompat.getColor(context.getResources(), R.color.grey_500, context.getTheme());
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPager = null;
        target.mStepPagerStrip = null;
        target.mPrevButton = null;
        target.mNextButton = null;

        this.target = null;
    }
}
