/*
 * Opens a single height sample: newInstance hands a new fragment and the sample URI to the base
 * class's setupInstance, and TAG holds the class's canonical name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class HeightViewFragment extends BaseTrackerViewFragment implements SampleTypes.Height {
    public static final String TAG = HeightViewFragment.class.getCanonicalName();

    public static HeightViewFragment newInstance(Uri uri) {
        return setupInstance(new HeightViewFragment(), uri);
    }
}
