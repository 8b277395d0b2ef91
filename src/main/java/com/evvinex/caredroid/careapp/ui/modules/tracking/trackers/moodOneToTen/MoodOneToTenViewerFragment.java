/*
 * Fills each row of the mood sample list. Every row gets the sample's time. A row also gets the
 * "moodOneToTen" measurement when the sample has one, shown as text from ScaleDataType.format.
 * Creating the fragment goes through the base class's setupInstance with the sample URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class MoodOneToTenViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Mood {
    public static MoodOneToTenViewerFragment newInstance(Uri sampleUri) {
        return setupInstance(new MoodOneToTenViewerFragment(), sampleUri);
    }

    @Override
    public void bindView(Context context, View item, Sample sample) {
        Measurement measurement = sample.getMeasurement("moodOneToTen");
        SampleView view = new SampleView(item);
        view.setTime(sample.getMillis());
        // A sample without a mood measurement shows only its time. Otherwise one formatted entry
        // is added to the row.
        if (measurement != null)
            view.addMeasurements(new TrackingSamplesView.MeasurementInfo(ScaleDataType.format(getResources(), measurement)));
    }

}
