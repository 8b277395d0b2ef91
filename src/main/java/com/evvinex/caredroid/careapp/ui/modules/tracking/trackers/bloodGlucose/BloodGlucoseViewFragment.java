/*
 * Supplies the blood glucose view fragment. newInstance hands a new instance and the sample URI to
 * the base setupInstance, and TAG holds the canonical class name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class BloodGlucoseViewFragment extends BaseTrackerViewFragment implements SampleTypes.BloodGlucose {
    public static final String TAG = BloodGlucoseViewFragment.class.getCanonicalName();

    public static BloodGlucoseViewFragment newInstance(Uri uri) {
        return setupInstance(new BloodGlucoseViewFragment(), uri);
    }
}
