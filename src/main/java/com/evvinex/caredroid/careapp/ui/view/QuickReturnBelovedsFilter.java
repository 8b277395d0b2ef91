/*
 * QuickReturnView subclass that only supplies its layout resource; the single-argument constructor
 * passes 0 as the string resource to the parent.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;

import com.evvinex.caredroid.careapp.R;

public class QuickReturnBelovedsFilter extends QuickReturnView {

    public QuickReturnBelovedsFilter(final Activity activity) {
        this(activity, 0);
    }

    public QuickReturnBelovedsFilter(final Activity activity, final int stringRes) {
        super(activity, stringRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_quick_return_beloveds_filter;
    }
}
