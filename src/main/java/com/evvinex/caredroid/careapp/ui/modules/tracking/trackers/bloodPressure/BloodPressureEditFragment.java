/*
 * Builds the preview text for a blood-pressure entry being edited, and checks a commit so that
 * systolic and diastolic are saved together or not at all. bindPreviewView joins the pressure pair
 * through BloodPressureViewFragment.combineMeasurement and puts the pulse rate on a second line.
 * prepareMeasurementsForCommit takes the base class's list and rejects it, with an alert toast,
 * when only one half of the pair is present.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.utils.ListProcessor;

import java.util.List;
import java.util.Map;

public class BloodPressureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodPressure {

    // ----------------------------------------------------------------------
    // SUPERCLASS EXTENSION
    // ----------------------------------------------------------------------

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurementsMap) {
        final TextView textView = (TextView) view;
        // The map is keyed by measurement type, and all three entries are dereferenced below, so
        // each key is expected to be present.
        final Measurement systolicMeasurement = measurementsMap.get("systolic");
        final Measurement diastolicMeasurement = measurementsMap.get("diastolic");
        final Measurement pulseRateMeasurement = measurementsMap.get("pulseRate");

        String previewText = "";
        // The pressure line appears when either half has a value. For example, systolic "120" and
        // diastolic "80" give "120/80", then a space and the systolic data type's unit. A null
        // diastolic value shows the placeholder instead.
        if (!TextUtils.isEmpty(systolicMeasurement.getValue()) || !TextUtils.isEmpty(diastolicMeasurement.getValue())) {
            previewText = BloodPressureViewFragment
                    .combineMeasurement(getResources(), systolicMeasurement, diastolicMeasurement) + ' ' + systolicMeasurement.getDataType().getUnit();
        }
        if (!TextUtils.isEmpty(pulseRateMeasurement.getValue())) {
            // The newline is added only after existing pressure text, so a pulse-only preview does
            // not start with a blank line.
            if (!TextUtils.isEmpty(previewText)) {
                previewText += '\n';
            }
            previewText += pulseRateMeasurement.getValue() + ' ' + pulseRateMeasurement.getDataType().getUnit();
        }

        textView.setText(previewText);
    }

    @Override
    public List<Measurement> prepareMeasurementsForCommit() {
        final List<Measurement> measurements = super.prepareMeasurementsForCommit();

        // A null list from the base class is passed through unchanged, and validation runs only
        // when ensureView succeeds.
        if (measurements != null && ensureView()) {
            // We make sure we have both systolic and diastolic values
            final List<String> measurementTypes = ListProcessor.fromCollection(measurements).map2(new ListProcessor.ListMapper() {
                @Override
                public Object map(Object measurement) {
                    return ((Measurement) measurement).getType();
                }
            }).toList();
            String errorTitle = null;
            final String systolicDisplay = getTracker().getDataType("systolic").getName();
            final String diastolicDisplay = getTracker().getDataType("diastolic").getName();
            // The two display names are swapped between the branches, so the name that is present
            // comes first in the message. When both halves are present, or neither, errorTitle
            // stays null.
            if (measurementTypes.contains("systolic") && !measurementTypes.contains("diastolic")) {
                errorTitle = getString(R.string.module_tracking_edit_validation_error_blood_pressure, systolicDisplay, diastolicDisplay);
            } else if (measurementTypes.contains("diastolic") && !measurementTypes.contains("systolic")) {
                errorTitle = getString(R.string.module_tracking_edit_validation_error_blood_pressure, diastolicDisplay, systolicDisplay);
            }
            if (errorTitle != null) {
                CareDroidToast.create((Context) getActivity(), errorTitle, CareDroidToast.Style.ALERT).show();
                // Null replaces the list after the toast, so the one-sided pair is not returned
                // for commit.
                return null;
            }
        }

        return measurements;
    }
}
