/*
 * Shows one stored headache sample: bindView sets the sample's time on a SampleView, then adds one
 * measurement entry for each of "level" and "duration" that the sample holds, in that order,
 * formatted by ScaleDataType and by DurationDataType respectively.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class HeadacheViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Headache {

    public static HeadacheViewerFragment newInstance(Uri sampleUri) {
        HeadacheViewerFragment fragment = new HeadacheViewerFragment();
        return setupInstance(fragment, sampleUri);
    }

    @Override
    public void bindView(Context context, View view, Sample sample) {
        Measurement levelMeasurement = sample.getMeasurement("level");
        Measurement durationMeasurement = sample.getMeasurement("duration");

        SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis());

        // Each measurement is added on its own rather than through a single setMeasurements call,
        // so a sample with only a duration shows just that entry.
        if (levelMeasurement != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(
                ScaleDataType.format(getResources(), levelMeasurement)));
        }

        // A present duration must hold a whole number of seconds, as Long.parseLong throws
        // NumberFormatException on a null or non-numeric value.
        if (durationMeasurement != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(
                DurationDataType.formatSeconds(getResources(), Long.parseLong(durationMeasurement.getValue()))));
        }

    }
}
