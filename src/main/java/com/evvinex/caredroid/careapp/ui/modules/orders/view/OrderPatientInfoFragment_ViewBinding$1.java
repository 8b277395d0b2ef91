package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the refill-question view; the debouncing base drops rapid repeat clicks before
 * doClick runs.
 */
class OrderPatientInfoFragment_ViewBinding$1 extends DebouncingOnClickListener {
    private OrderPatientInfoFragment fragment;
    OrderPatientInfoFragment_ViewBinding$1(OrderPatientInfoFragment_ViewBinding binding, OrderPatientInfoFragment obj) {
        super();
        this.fragment = obj;
    }
    @Override
    public void doClick(View p0) {
        fragment.onQuestionsOnPrevOrdersClicked();
    }
}
