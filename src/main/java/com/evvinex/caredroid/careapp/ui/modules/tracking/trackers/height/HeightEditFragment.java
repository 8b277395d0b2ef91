/*
 * Builds the edit screen's preview for a height sample by formatting the "height" input through
 * its HeightDataType. It also reports that height tracking has no default sample reminder. The
 * base edit fragment does the rest.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class HeightEditFragment extends BaseTrackerEditFragment implements SampleTypes.Height {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> inputs) {
        TextView heightView = (TextView) view;

        Measurement measurement = inputs.get("height");
        HeightDataType dataType = (HeightDataType) measurement.getDataType();
        // A null or empty value clears the text instead of being formatted. The map must contain a
        // "height" entry, because the measurement is used without a null check.
        if (TextUtils.isEmpty(measurement.getValue())) {
            heightView.setText(null);
        } else {
            heightView.setText(dataType.formatValue(measurement.getValue()));
        }
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
