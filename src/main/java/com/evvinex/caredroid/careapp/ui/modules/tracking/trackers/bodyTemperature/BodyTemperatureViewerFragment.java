/*
 * Shows one stored body temperature sample: bindView writes the sample's time into a SampleView
 * and, when a "bodyTemperature" measurement exists, the value and unit that
 * BodyTemperatureViewFragment.formatFields splits out of the formatted text.
 * getValueForMeasurement passes the float the base class finds for a measurement through the
 * TemperatureDataType without rounding, so tenths such as 37.4 survive, unlike the body mass
 * viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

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
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class BodyTemperatureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BodyTemperature {

    public static BodyTemperatureViewerFragment newInstance(Uri sampleUri) {
        BodyTemperatureViewerFragment fragment = new BodyTemperatureViewerFragment();
        return setupInstance(fragment, sampleUri);
    }

    @Override
    public void bindView(Context context, View view, Sample sample) {
        SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis());
        Measurement measurement = sample.getMeasurement("bodyTemperature");
        // Without a temperature measurement only the time is shown; formatFields is reached only
        // after this check because it reads the measurement without testing for null.
        if (measurement != null) {
            Pair<String, String> fields = BodyTemperatureViewFragment.formatFields(sample);
            sampleView.setMeasurements(new TrackingSamplesView.MeasurementInfo(fields.first, fields.second));
        }
    }

    @Override
    protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
        float value = super.getValueForMeasurement(measurement, dataType);
        // NaN from the base class skips conversion and is returned as it came; dataType must be a
        // TemperatureDataType for the cast below.
        if (!Float.isNaN(value)) {
            TemperatureDataType temperatureType = (TemperatureDataType) dataType;
            // The raw value is passed to the temperature type with its fraction intact.
            value = temperatureType.getValue(value);
        }

        return value;
    }
}
