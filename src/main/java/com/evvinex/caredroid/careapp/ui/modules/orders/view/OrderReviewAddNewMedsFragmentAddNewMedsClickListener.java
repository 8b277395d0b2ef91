/*
 * Forwards taps on the add-new-meds button to OrderReviewAddNewMedsFragment. ButterKnife's
 * debouncing base class drops repeat taps before it re-enables clicks.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OrderReviewAddNewMedsFragmentAddNewMedsClickListener extends DebouncingOnClickListener {
    private OrderReviewAddNewMedsFragment fragment;
    OrderReviewAddNewMedsFragmentAddNewMedsClickListener(OrderReviewAddNewMedsFragment_ViewBinding binding, OrderReviewAddNewMedsFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void doClick(View view) {
        // Runs only for clicks the base class lets through.
        fragment.onAddNewMedsClicked();
    }
}
