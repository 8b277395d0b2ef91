package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;

/**
 * View screen for a body temperature sample; its formatting helper is shared with the viewer
 * fragment.
 */
public class BodyTemperatureViewFragment extends BaseTrackerViewFragment implements SampleTypes.BodyTemperature {

    public static final String TAG = BodyTemperatureViewFragment.class.getCanonicalName();

    /**
     * Build a new instance.
     *
     * @param sampleUri the sample uri
     */
    public static BodyTemperatureViewFragment newInstance(Uri sampleUri) {
        BodyTemperatureViewFragment fragment = new BodyTemperatureViewFragment();
        return setupInstance(fragment, sampleUri);
    }

    /**
     * Format the body temperature measurement of the sample.
     *
     * @param measurement the sample holding the body temperature measurement
     *
     * @return the formatted value and its unit, or two empty strings when nothing was formatted
     */
    public static Pair<String, String> formatFields(Sample measurement) {
        String dataValue = measurement.getMeasurement("bodyTemperature").getValue();
        String formatted = ((TemperatureDataType) measurement.getDataType("bodyTemperature"))
            .formatValue(dataValue);

        Pair<String, String> result;
        if (!TextUtils.isEmpty(formatted)) {
            // The formatted text is split on a space and its first two pieces become value and
            // unit, so it must hold at least one space; "98.6 F" gives ("98.6", "F").
            String[] split = formatted.split(" ");
            result = Pair.create(split[0], split[1]);
        } else {
            // Returned when formatting yields null or an empty string, so callers never receive a
            // null field.
            result = Pair.create("", "");
        }

        return result;
    }


}
