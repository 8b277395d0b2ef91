/*
 * Forwards every click on the view it is attached to into the held fragment's onToolbarBackPressed
 * method.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.view.View;

class WebFlowFragmentNavigationClickListener implements View.OnClickListener {
    private WebFlowFragment fragment;

    WebFlowFragmentNavigationClickListener(WebFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onToolbarBackPressed();
    }
}
