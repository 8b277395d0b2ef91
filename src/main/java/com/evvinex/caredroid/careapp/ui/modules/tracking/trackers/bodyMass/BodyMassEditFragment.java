/*
 * Fills the edit screen's preview text with the body mass entry as formatted by its
 * WeightDataType, or clears the preview when no value has been entered yet.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;

import java.util.Map;

public class BodyMassEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyMass {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        TextView previewView = (TextView) view;

        // The map must hold a "bodyMass" entry whose data type is a WeightDataType, since both are
        // used without a check.
        Measurement measurement = measurements.get("bodyMass");
        WeightDataType dataType = (WeightDataType) measurement.getDataType();

        // TextUtils.isEmpty counts null and "" alike, so either clears the preview instead of
        // reaching formatValue.
        if (TextUtils.isEmpty(measurement.getValue())) {
            previewView.setText(null);
        } else {
            previewView.setText(dataType.formatValue(measurement.getValue()));
        }
    }
}
