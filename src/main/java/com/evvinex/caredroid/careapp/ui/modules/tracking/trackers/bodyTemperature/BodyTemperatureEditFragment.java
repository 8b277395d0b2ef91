/*
 * Fills the edit screen's preview text with the body temperature entry as formatted by its
 * TemperatureDataType, or clears the preview when no value has been entered yet.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;

import java.util.Map;

public class BodyTemperatureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyTemperature {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        TextView previewView = (TextView) view;

        // The map must hold a "bodyTemperature" entry whose data type is a TemperatureDataType,
        // since both are used without a check.
        Measurement measurement = measurements.get("bodyTemperature");
        TemperatureDataType dataType = (TemperatureDataType) measurement.getDataType();

        // TextUtils.isEmpty counts null and "" alike, so either clears the preview instead of
        // reaching formatValue.
        if (TextUtils.isEmpty(measurement.getValue())) {
            previewView.setText(null);
        } else {
            previewView.setText(dataType.formatValue(measurement.getValue()));
        }
    }
}
