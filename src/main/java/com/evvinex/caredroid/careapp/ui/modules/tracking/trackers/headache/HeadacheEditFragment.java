/*
 * Builds the edit screen's preview text for a headache entry from its "level" and "duration"
 * measurements: the level as formatted by ScaleDataType, then the duration in seconds as formatted
 * by DurationDataType. Each part is left out when its value is empty, and the two are joined by a
 * newline only when both are set, so with neither the preview becomes an empty string.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

public class HeadacheEditFragment extends BaseTrackerEditFragment implements SampleTypes.Headache {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        TextView previewView = (TextView) view;

        // Both keys must be present in the map, since their values are read without a null check.
        Measurement levelMeasurement = measurements.get("level");
        Measurement durationMeasurement = measurements.get("duration");

        String value = "";
        if (!TextUtils.isEmpty(levelMeasurement.getValue())) {
            value += ScaleDataType.format(getResources(), levelMeasurement);
        }

        if (!TextUtils.isEmpty(durationMeasurement.getValue())) {
            // A duration alone therefore starts on the first line with no leading newline.
            if (!TextUtils.isEmpty(value)) {
                value += "\n";
            }
            // The duration must be a whole number of seconds; Long.parseLong throws
            // NumberFormatException on text such as "90.5".
            value += DurationDataType.formatSeconds(getResources(), Long.parseLong(durationMeasurement.getValue()));
        }

        previewView.setText(value);
    }
}
