/*
 * Builds the edit-screen preview text for a CD4 entry. bindPreviewView reads the count, percentage
 * and viral load measurements by key from the map the base edit fragment passes in. It joins the
 * non-empty ones, each as value, a space and its unit, one per line, and puts the result in the
 * TextView. No default sample reminder is offered.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class CD4EditFragment extends BaseTrackerEditFragment implements SampleTypes.Hiv {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;

        // Each of the three keys is expected in the map, since each result is dereferenced below
        // without a null check.
        final Measurement countMeasurement = measurements.get("count");
        final Measurement percentageMeasurement = measurements.get("percentage");
        final Measurement viralLoadMeasurement = measurements.get("viralLoad");

        String string = "";
        if (TextUtils.isEmpty(countMeasurement.getValue()) == false) {
            string = countMeasurement.getValue() + " " + countMeasurement.getDataType().getUnit();
        }

        if (TextUtils.isEmpty(percentageMeasurement.getValue()) == false) {
            // A newline is added only when text already precedes it, so there is never a leading
            // line break; e.g. empty count and percentage "35" with unit "%" gives just "35 %".
            if (TextUtils.isEmpty(string) == false) {
                string += "\n";
            }
            string += percentageMeasurement.getValue() + " " + percentageMeasurement.getDataType().getUnit();
        }

        if (TextUtils.isEmpty(viralLoadMeasurement.getValue()) == false) {
            if (TextUtils.isEmpty(string) == false) {
                string += "\n";
            }
            string += viralLoadMeasurement.getValue() + " " + viralLoadMeasurement.getDataType().getUnit();
        }

        // When all three values are empty, the view gets the empty string and is cleared.
        textView.setText(string);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        // Returns null instead of building a reminder.
        return null;
    }

}
