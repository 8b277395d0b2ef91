/*
 * Opens a single oxygen saturation sample: newInstance gives a new fragment and the sample URI to
 * the base class's setupInstance, and TAG is the class's canonical name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class OxygenSaturationViewFragment extends BaseTrackerViewFragment implements SampleTypes.BloodOxygenation {
    public static final String TAG = OxygenSaturationViewFragment.class.getCanonicalName();

    public static OxygenSaturationViewFragment newInstance(Uri sampleUri) {
        return setupInstance(new OxygenSaturationViewFragment(), sampleUri);
    }
}
