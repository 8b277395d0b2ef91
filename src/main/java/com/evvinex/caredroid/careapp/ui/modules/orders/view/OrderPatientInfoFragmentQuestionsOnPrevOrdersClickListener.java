/*
 * Forwards taps on the patient-info form's previous-orders button to the fragment. ButterKnife's
 * debouncing base class drops repeat taps that arrive before it re-enables clicks.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OrderPatientInfoFragmentQuestionsOnPrevOrdersClickListener extends DebouncingOnClickListener {
    private OrderPatientInfoFragment fragment;
    OrderPatientInfoFragmentQuestionsOnPrevOrdersClickListener(OrderPatientInfoFragment_ViewBinding binding, OrderPatientInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void doClick(View view) {
        // Runs only for clicks the base class lets through.
        fragment.onQuestionsOnPrevOrdersClicked();
    }
}
