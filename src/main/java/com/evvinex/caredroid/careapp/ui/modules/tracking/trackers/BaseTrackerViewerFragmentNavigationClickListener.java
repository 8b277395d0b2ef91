/*
 * Closes the tracker viewer by calling closeViewer on the fragment it was given whenever the
 * clicked view fires.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;

class BaseTrackerViewerFragmentNavigationClickListener implements View.OnClickListener {

    private BaseTrackerViewerFragment fragment;

    BaseTrackerViewerFragmentNavigationClickListener(BaseTrackerViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeViewer();
    }
}
