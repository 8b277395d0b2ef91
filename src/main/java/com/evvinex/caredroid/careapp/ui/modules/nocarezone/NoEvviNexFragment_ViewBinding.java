/*
 * Finds the add button in the fragment's view, stores it in mActionAddView and forwards its clicks
 * to addEvviNexClicked through a debouncing listener. unbind reverses both steps and can be called
 * only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.nocarezone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the add button and forwards its clicks to addEvviNexClicked.
 */
public class NoEvviNexFragment_ViewBinding<T extends NoEvviNexFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener from the same view it was set on.
     */
    private View view2131690376;

    @UiThread
    public NoEvviNexFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.module_no_evvinex_add_action, "field 'mActionAddView' and method 'addEvviNexClicked'");
        target.mActionAddView = Utils.castView(view, R.id.module_no_evvinex_add_action, "field 'mActionAddView'", Button.class);
        view2131690376 = view;
        // ButterKnife's debouncing listener ignores clicks that follow too closely on one already
        // handled, so a quick double tap opens the invite screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addEvviNexClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mActionAddView = null;

        // Removing the listener drops the reference to target that the anonymous listener holds.
        view2131690376.setOnClickListener(null);
        view2131690376 = null;

        this.target = null;
    }
}
