/*
 * Wires the setup fragment's views: it looks up the drag-sort list into mTrackersList and hooks
 * the OK and Cancel buttons to their handler methods through debouncing click listeners. unbind
 * reverses this by clearing the list field, detaching both listeners and dropping the target; a
 * second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.mobeta.android.dslv.DragSortListView;

public class TrackingSetupFragment_ViewBinding<T extends TrackingSetupFragment>
        implements
        Unbinder {

    protected T target;
    private View view2131690569;
    private View view2131690567;

    @UiThread
    public TrackingSetupFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with a message naming the field if the view is missing or
        // of another type.
        target.mTrackersList = Utils.findRequiredViewAsType(source,
                R.id.module_tracking_setup_list,
                "field 'mTrackersList'",
                DragSortListView.class);
        view2131690569 = Utils.findRequiredView(source,
                R.id.module_tracking_setup_button_ok,
                "method 'onSetupButtonOkClickAsked'");
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a rapid
        // double tap on OK runs the handler once.
        view2131690569.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetupButtonOkClickAsked();
            }
        });
        view2131690567 = Utils.findRequiredView(source,
                R.id.module_tracking_setup_button_cancel,
                "method 'onSetupButtonCancelClickAsked'");
        view2131690567.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetupButtonCancelClickAsked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the field and the listeners lets the fragment and its views be released once
        // the view is gone.
        target.mTrackersList = null;

        view2131690569.setOnClickListener(null);
        view2131690569 = null;
        view2131690567.setOnClickListener(null);
        view2131690567 = null;

        this.target = null;
    }
}
