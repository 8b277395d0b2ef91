/*
 * Forwards taps on the previous-orders questions link to OrderReviewAddNewMedsFragment.
 * ButterKnife's debouncing base class drops repeat taps that arrive before it re-enables clicks.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OrderReviewAddNewMedsFragmentQuestionsOnPrevOrdersClickListener extends DebouncingOnClickListener {
    private OrderReviewAddNewMedsFragment fragment;
    OrderReviewAddNewMedsFragmentQuestionsOnPrevOrdersClickListener(OrderReviewAddNewMedsFragment_ViewBinding binding, OrderReviewAddNewMedsFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void doClick(View view) {
        // Runs only for clicks the base class lets through.
        fragment.onQuestionsOnPrevOrdersClicked();
    }
}
