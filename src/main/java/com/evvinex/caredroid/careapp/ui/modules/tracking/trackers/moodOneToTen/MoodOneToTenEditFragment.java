/*
 * Builds the edit screen's preview for a one-to-ten mood sample. It shows the "moodOneToTen" input
 * as formatted by ScaleDataType and leaves everything else to the base edit fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

public class MoodOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Mood {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> inputs) {
        TextView moodView = (TextView) view;

        Measurement measurement = inputs.get("moodOneToTen");
        // A null or empty value shows an empty string. Otherwise the "" + prefix turns
        // ScaleDataType.format's result into a String for the TextView.
        moodView.setText(!TextUtils.isEmpty(measurement.getValue()) ? "" + ScaleDataType.format(getResources(), measurement) : "");
    }

}
