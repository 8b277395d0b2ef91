/*
 * Binds one CD4 sample into a list row. bindView wraps the row view in a SampleView and sets the
 * sample's time. It then adds one measurement entry for each of count, percentage and viral load
 * that the sample actually holds. newInstance hands a new instance and URI to the base
 * setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class CD4ViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Hiv {

    public static CD4ViewerFragment newInstance(Uri uri) {
        return setupInstance(new CD4ViewerFragment(), uri);
    }

    @Override
    public void bindView(Context context, View view, Sample sample) {
        // These lookups only test presence, because each entry is rebuilt from the sample and key,
        // so the null checks alone decide which keys reach the row.
        final Measurement count = sample.getMeasurement("count");
        final Measurement percentage = sample.getMeasurement("percentage");
        final Measurement viralLoad = sample.getMeasurement("viralLoad");

        final SampleView sampleView = new SampleView(view);
        sampleView.setTime(sample.getMillis());
        // Entries are added in a fixed order, so a sample with only count and viral load gets two
        // entries, count first.
        if (count != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "count"));
        }
        if (percentage != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "percentage"));
        }
        if (viralLoad != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "viralLoad"));
        }
    }

}
