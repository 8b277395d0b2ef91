/*
 * Builds the edit screen's preview for a one-to-ten nausea sample, using the "nauseaOneToTen"
 * input formatted by ScaleDataType. It also reports that nausea tracking has no default sample
 * reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

public class NauseaOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Nausea {

    @Override
    protected void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> inputs) {
        TextView volumeView = (TextView) view;

        Measurement measurement = inputs.get("nauseaOneToTen");
        // A null or empty value shows an empty string. The map must contain "nauseaOneToTen",
        // since the measurement is read without a null check.
        volumeView.setText(!TextUtils.isEmpty(measurement.getValue()) ? "" + ScaleDataType.format(getResources(), measurement) : "");
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }

}
