/*
 * Binds the title and subtitle views of an OrderReviewSorryCharlieFragment: the constructor looks
 * each up by id in the source view and assigns it to the fragment's fields, and unbind sets them
 * back to null.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OrderReviewSorryCharlieFragment_ViewBinding<T extends OrderReviewSorryCharlieFragment> implements Unbinder {
    protected T target;

    @UiThread
    public OrderReviewSorryCharlieFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view is not of the given type,
        // so the layout must hold both views.
        target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_order_refill_sorry_charlie_sub_title, "field 'mSubTitle'", SpannableTextView.class);
    }

    @CallSuper @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitle = null;
        target.mSubTitle = null;

        this.target = null;
    }
}
