package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;

/**
 * View screen for a body mass sample; its formatting helper is shared with the viewer fragment.
 */
public class BodyMassViewFragment extends BaseTrackerViewFragment implements SampleTypes.BodyMass {

    public static final String TAG = BodyMassViewFragment.class.getCanonicalName();

    /**
     * Build a new instance.
     *
     * @param sampleUri the sample uri
     */
    public static BodyMassViewFragment newInstance(Uri sampleUri) {
        BodyMassViewFragment fragment = new BodyMassViewFragment();
        return setupInstance(fragment, sampleUri);
    }

    /**
     * Format the body mass measurement of the sample.
     *
     * @param measurement the sample holding the body mass measurement
     *
     * @return the formatted value and its unit, or two empty strings when nothing was formatted
     */
    public static Pair<String, String> formatFields(Sample measurement) {
        String dataValue = measurement.getMeasurement("bodyMass").getValue();
        String formatted = ((WeightDataType) measurement.getDataType("bodyMass"))
            .formatValue(dataValue);

        Pair<String, String> result;
        if (!TextUtils.isEmpty(formatted)) {
            // The formatted text is split on a space and its first two pieces are taken as value
            // and unit, so it must hold at least one space; "70 kg" gives ("70", "kg").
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
