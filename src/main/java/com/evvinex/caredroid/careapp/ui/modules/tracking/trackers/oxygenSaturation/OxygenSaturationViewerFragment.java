package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;
import com.github.mikephil.charting.components.YAxis;

/**
 * Viewer fragment that lists and graphs the percentage and pulse rate of each sample together.
 */
public class OxygenSaturationViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodOxygenation {
    /**
     * Order matters: graphing and list clicks try the percentage before the pulse rate.
     */
    private static final String[] BLOOD_OXYGENATION_TYPES = {
            "percentage",
            "pulseRate"
    };

    public static OxygenSaturationViewerFragment newInstance(Uri sampleUri) {
        return setupInstance(new OxygenSaturationViewerFragment(), sampleUri);
    }

    @Override
    public void bindView(Context context, View item, Sample sample) {
        Measurement percentageMeasurement = sample.getMeasurement("percentage");
        Measurement pulseRateMeasurement = sample.getMeasurement("pulseRate");
        sample.getDataType("percentage");
        sample.getDataType("pulseRate");

        // Each measurement gets its own entry, so a sample with only one of them still shows that
        // one.
        SampleView view = new SampleView(item);
        view.setTime(sample.getMillis());
        if (percentageMeasurement != null)
            view.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "percentage"));
        if (pulseRateMeasurement != null)
            view.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "pulseRate"));
    }

    @Override
    protected void setupMeasurementSpinner() {
        // 2 measurements on the same graph, we can't choose one over the other
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    protected GraphInfo getMeasurementValues(String... measurementTypes) {
        // ignore the requested types and always get both measurements in the graph
        return super.getMeasurementValues(BLOOD_OXYGENATION_TYPES);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        String formattedValue = super.getFormattedValue(value, yAxis);
        // fall back to the value rounded up to an integer when the base formatter gives nothing
        if (TextUtils.isEmpty(formattedValue)) {
            // Rounds up, so 97.2 becomes "98" and -0.5 becomes "0".
            formattedValue = String.valueOf((int) Math.ceil(value));
        }
        return formattedValue;
    }

    @Override
    protected boolean onListItemClicked(int position) {
        // because we display 2 measurements (blood oxygenation % and pulse rate), we can't show only one in the detail fragment.
        // try to display both (it'll try with one measurement and then the other)
        String currentViewedMeasurement = mMeasurementType;
        // The finally block restores mMeasurementType on every path, including a true return or an
        // exception from the base call.
        try {
            for (String type : BLOOD_OXYGENATION_TYPES) {
                mMeasurementType = type;
                // The first type the base class accepts wins; the pulse rate is tried only if the
                // percentage fails.
                if (super.onListItemClicked(position)) {
                    return true;
                }
            }
            return false;
        } finally {
            mMeasurementType = currentViewedMeasurement; // restore previous measurement
        }
    }
}
