package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.view.View;

/**
 * Toolbar click listener that routes the click to the fragment's back handling.
 */
class WebFlowFragmentClosure3 implements View.OnClickListener {
    private WebFlowFragment fragment;

    WebFlowFragmentClosure3(WebFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onToolbarBackPressed();
    }
}
