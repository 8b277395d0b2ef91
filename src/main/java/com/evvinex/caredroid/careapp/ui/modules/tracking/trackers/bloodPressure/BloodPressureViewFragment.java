/*
 * Displays a single blood-pressure sample and supplies the shared systolic/diastolic formatter.
 * The edit and viewer fragments in this package call that formatter.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.res.Resources;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class BloodPressureViewFragment extends BaseTrackerViewFragment implements SampleTypes.BloodPressure {

    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    public static final String TAG = BloodPressureViewFragment.class.getCanonicalName();

    // ================================================================================================================
    // INSTANCES
    // ================================================================================================================

    public static BloodPressureViewFragment newInstance(Uri uri) {
        // Hands the new fragment and the sample URI to the base class's setupInstance.
        return setupInstance(new BloodPressureViewFragment(), uri);
    }

    // ================================================================================================================
    // PUBLIC
    // ================================================================================================================

    public static String combineMeasurement(Resources resources, Measurement sys, Measurement dia) {
        // The placeholder replaces either side when the measurement or its value is null. For
        // example, sys "120" with dia null gives "120/" followed by the placeholder. An
        // empty-string value is not replaced and leaves that side blank.
        final String na = resources.getString(R.string.module_tracking_list_value_placeholder);
        return new StringBuilder()
                .append(sys == null || sys.getValue() == null ? na : sys.getValue())
                .append('/')
                .append(dia == null || dia.getValue() == null ? na : dia.getValue())
                .toString();
    }
}
