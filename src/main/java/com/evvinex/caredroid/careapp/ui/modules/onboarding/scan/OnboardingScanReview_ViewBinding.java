/*
 * Binds the review page's title and subtitle views into an OnboardingScanReview and clears them on
 * unbind. The constructor looks each view up by id through Butter Knife, which throws if the id is
 * absent from the layout or the view has another type. unbind nulls both fields so the views can
 * be released.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OnboardingScanReview_ViewBinding<T extends OnboardingScanReview> implements Unbinder {
    protected T target;

    @UiThread
    public OnboardingScanReview_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_review_title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_review_sub_title, "field 'mSubTitle'", SpannableTextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // The first unbind nulls target, so a second call on the same binding always fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitle = null;
        target.mSubTitle = null;

        this.target = null;
    }
}
