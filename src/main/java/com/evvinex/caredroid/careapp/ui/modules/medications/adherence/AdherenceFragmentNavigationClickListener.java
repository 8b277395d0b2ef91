/*
 * Closes the fragment on every click of whatever view this listener is set on, without checking
 * which view was clicked.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

class AdherenceFragmentNavigationClickListener implements View.OnClickListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentNavigationClickListener(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.close();
    }
}
