/*
 * Shows the edit-screen preview for a blood glucose entry as value and unit, or clears the
 * TextView when no value is entered. It also records an analytics event when the base class yields
 * measurements to commit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.List;
import java.util.Map;

public class BloodGlucoseEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodGlucose {
    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;

        // The bloodGlucose key is expected in the map, since the result is dereferenced without a
        // null check.
        final Measurement glucoseMeasurement = measurements.get("bloodGlucose");

        if (TextUtils.isEmpty(glucoseMeasurement.getValue())) {
            textView.setText(null);
        } else {
            textView.setText(glucoseMeasurement.getValue() + " " + glucoseMeasurement.getDataType().getUnit());
        }
    }

    @Override
    public List<Measurement> prepareMeasurementsForCommit() {
        List<Measurement> measurements = super.prepareMeasurementsForCommit();
        // The event fires only for a non-null, non-empty list, so a commit with nothing to save is
        // not tracked; the list is returned unchanged either way.
        if (measurements != null && !measurements.isEmpty()) {
            Analytics.getInstance().trackBloodGlucoseTrackedExternal();
        }
        return measurements;
    }
}
