/*
 * Binds one blood glucose sample into a list row. bindView wraps the row in a SampleView and sets
 * the sample time. If the sample holds a bloodGlucose measurement, it is passed to the row with
 * setMeasurements.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class BloodGlucoseViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodGlucose {

    public static BloodGlucoseViewerFragment newInstance(Uri uri) {
        return setupInstance(new BloodGlucoseViewerFragment(), uri);
    }

    @Override
    public void bindView(Context context, View view, Sample sample) {
        final SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis());
        // When the sample lacks a bloodGlucose measurement, no measurement call is made and only
        // the time is set on the row.
        if (sample.getMeasurement("bloodGlucose") != null) {
            sampleView.setMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "bloodGlucose"));
        }
    }

}
