/*
 * Binds an OnboardingScanPageView to its layout. It finds the title, subtitle, action button and
 * action root frame, and puts a debounced click listener on the root that calls
 * onScanPageActionClickAsked. The root view is kept so that unbind can remove that listener before
 * it clears the view fields and the target. A second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingScanPageView_ViewBinding<T extends OnboardingScanPageView> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach the click listener from this view.
     */
    private View actionRootView;

    @UiThread
    public OnboardingScanPageView_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_title, "field 'mTitleView'", TextView.class);
        target.mSubTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_sub_title, "field 'mSubTitleView'", TextView.class);
        target.mActionBtonView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_action, "field 'mActionBtonView'", Button.class);
        // The root is fetched once as a plain View and then cast, because the same instance serves
        // both the field and the click listener. The description names both uses for the error
        // message.
        view = Utils.findRequiredView(source, R.id.module_onboarding_scan_page_action_root, "field 'mActionBtonRootView' and method 'onScanPageActionClickAsked'");
        target.mActionBtonRootView = Utils.castView(view, R.id.module_onboarding_scan_page_action_root, "field 'mActionBtonRootView'", FrameLayout.class);
        actionRootView = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap does not send the
        // scan request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onScanPageActionClickAsked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mTitleView = null;
        target.mSubTitleView = null;
        target.mActionBtonView = null;
        target.mActionBtonRootView = null;

        // Removing the listener drops the listener's reference to the target, so the view no
        // longer keeps the fragment reachable.
        actionRootView.setOnClickListener(null);
        actionRootView = null;

        this.target = null;
    }
}
