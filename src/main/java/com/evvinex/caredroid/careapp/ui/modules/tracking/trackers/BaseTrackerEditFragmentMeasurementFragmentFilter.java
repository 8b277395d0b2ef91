/*
 * Keeps only list elements that are BaseMeasurementFragment instances; the constructor's fragment
 * argument is not stored.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.support.v4.app.Fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.ListProcessor;

class BaseTrackerEditFragmentMeasurementFragmentFilter implements ListProcessor.ListFilter {
    BaseTrackerEditFragmentMeasurementFragmentFilter(BaseTrackerEditFragment fragment) {
    }

    @Override
    public final boolean accept(Object object) {
        // A non-Fragment element makes the cast throw ClassCastException; a null element passes
        // the cast and is rejected by instanceof.
        return ((Fragment) object) instanceof BaseMeasurementFragment;
    }
}
