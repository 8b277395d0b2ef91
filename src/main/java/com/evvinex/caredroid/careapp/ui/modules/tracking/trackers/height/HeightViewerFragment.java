/*
 * Lists and charts height samples. bindView fills each list row with the sample time and the
 * height as formatted by HeightDataType. getValueForMeasurement takes the chart value computed by
 * the base class and maps it through the same data type before it is plotted.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class HeightViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Height {
    public static HeightViewerFragment newInstance(Uri uri) {
        return setupInstance(new HeightViewerFragment(), uri);
    }

    @Override
    public void bindView(Context context, View item, Sample sample) {
        SampleView view = new SampleView(item);
        view.setTime(sample.getMillis());
        Measurement heightInMeasurement = sample.getMeasurement("height");
        // A sample without a "height" measurement shows only its time.
        if (heightInMeasurement != null) {
            HeightDataType heightInDataType = (HeightDataType) heightInMeasurement.getDataType();
            String height = heightInDataType.formatValue(heightInMeasurement.getValue());
            view.setMeasurements(new TrackingSamplesView.MeasurementInfo(height));
        }
    }

    @Override
    protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // NaN from the base class marks a missing value and is returned as is. Any other value is
        // rounded to the nearest int, so 172.6 becomes 173 and 172.4 becomes 172. It is then
        // passed to HeightDataType.getValue, and the chart plots that result instead of the raw
        // float.
        float value = super.getValueForMeasurement(measurement, dataType);
        if (!Float.isNaN(value))
            value = ((HeightDataType) dataType).getValue(Math.round(value));
        return value;
    }

}
