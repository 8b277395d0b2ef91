/*
 * Builds the edit screen's preview for an oxygen saturation sample. It joins the "percentage" and
 * "pulseRate" inputs, each followed by its data type's unit, into one text block. It also reports
 * no default sample reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class OxygenSaturationEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodOxygenation {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> inputs) {
        TextView oxygenationView = (TextView) view;
        String percentageValue = "";

        Measurement percentageMeasurement = inputs.get("percentage");
        Measurement pulseRateMeasurement = inputs.get("pulseRate");

        // Each part is appended only when its value is non-empty. Both map entries must exist,
        // because they are read without null checks.
        if (!TextUtils.isEmpty(percentageMeasurement.getValue())) {
            percentageValue += percentageMeasurement.getValue() + " " + percentageMeasurement.getDataType().getUnit();
        }
        if (!TextUtils.isEmpty(pulseRateMeasurement.getValue())) {
            // The newline goes in only when a percentage was written first. So 97 and 72 give "97
            // <unit>", a line break, then "72 <unit>", while a pulse alone starts with no blank
            // line.
            if (!TextUtils.isEmpty(percentageValue)) percentageValue += "\n";
            percentageValue += pulseRateMeasurement.getValue() + " " + pulseRateMeasurement.getDataType().getUnit();
        }

        oxygenationView.setText(percentageValue);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
