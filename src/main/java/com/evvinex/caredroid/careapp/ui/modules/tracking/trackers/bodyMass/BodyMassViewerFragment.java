/*
 * Shows one stored body mass sample: bindView writes the sample's time into a SampleView and, when
 * a "bodyMass" measurement exists, the value and unit that BodyMassViewFragment.formatFields
 * splits out of the formatted text. getValueForMeasurement takes the float the base class finds
 * for a measurement, rounds it to a whole number and passes it through the WeightDataType.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

/**
 * This is the fragment used to display a selected Body Mass record.
 */
public class BodyMassViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BodyMass {

    public static BodyMassViewerFragment newInstance(Uri sampleUri) {
        BodyMassViewerFragment fragment = new BodyMassViewerFragment();
        return setupInstance(fragment, sampleUri);
    }

    @Override
    public void bindView(Context context, View view, Sample sample) {
        SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis());
        Measurement measurement = sample.getMeasurement("bodyMass");
        // Without a body mass measurement only the time is shown; formatFields is reached only
        // after this check because it reads the measurement without testing for null.
        if (measurement != null) {
            Pair<String, String> fields = BodyMassViewFragment.formatFields(sample);
            sampleView.setMeasurements(new TrackingSamplesView.MeasurementInfo(fields.first, fields.second));
        }
    }

    @Override
    protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
        float value = super.getValueForMeasurement(measurement, dataType);
        // NaN is returned unchanged, since Math.round would turn it into 0. Any other value is
        // first rounded to the nearest int (72.5f becomes 73, 72.4f becomes 72) before getValue
        // sees it, unlike the temperature viewer; dataType must be a WeightDataType here.
        if (!Float.isNaN(value)) {
            WeightDataType weightType = (WeightDataType) dataType;
            value = weightType.getValue(Math.round(value));
        }

        return value;
    }
}
