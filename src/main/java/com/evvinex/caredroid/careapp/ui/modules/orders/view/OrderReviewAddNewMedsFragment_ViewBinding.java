/*
 * Binds OrderReviewAddNewMedsFragment to its layout. The constructor stores the medication list in
 * the fragment and sets click listeners on the questions link and the add-new-meds container, each
 * calling the matching fragment method. unbind() clears the field and both listeners, and it can
 * run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OrderReviewAddNewMedsFragment_ViewBinding<T extends OrderReviewAddNewMedsFragment> implements Unbinder {
    protected T target;

    private View viewQuestionsOnPrevOrders;
    private View viewAddNewMeds;

    @UiThread
    public OrderReviewAddNewMedsFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mMedsListView = Utils.findRequiredViewAsType(source, R.id.module_order_refill_add_new_meds_medications_list, "field 'mMedsListView'", StaticListView.class);
        // Found as a plain View because only its click is needed. It is kept in a field so
        // unbind() can remove the listener.
        view = Utils.findRequiredView(source, R.id.module_order_refill_add_new_meds_questions_on_previous_orders, "method 'onQuestionsOnPrevOrdersClicked'");
        this.viewQuestionsOnPrevOrders = view;
        view.setOnClickListener(new OrderReviewAddNewMedsFragmentQuestionsOnPrevOrdersClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.module_order_refill_add_new_meds_button_container, "method 'onAddNewMedsClicked'");
        this.viewAddNewMeds = view;
        view.setOnClickListener(new OrderReviewAddNewMedsFragmentAddNewMedsClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mMedsListView = null;

        // Listeners are removed before the references are dropped, so neither view keeps the
        // fragment reachable.
        this.viewQuestionsOnPrevOrders.setOnClickListener(null);
        this.viewQuestionsOnPrevOrders = null;
        this.viewAddNewMeds.setOnClickListener(null);
        this.viewAddNewMeds = null;


        this.target = null;
    }
}
