/*
 * Opens a single nausea sample: newInstance gives a new fragment and the sample URI to the base
 * class's setupInstance, and TAG is the class's canonical name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class NauseaOneToTenViewFragment extends BaseTrackerViewFragment implements SampleTypes.Nausea {
    public static final String TAG = NauseaOneToTenViewFragment.class.getCanonicalName();

    public static NauseaOneToTenViewFragment newInstance(Uri sampleUri) {
        return setupInstance(new NauseaOneToTenViewFragment(), sampleUri);
    }
}
