/*
 * Opens a single mood sample: newInstance gives a new fragment and the sample URI to the base
 * class's setupInstance, and TAG is the class's canonical name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class MoodOneToTenViewFragment extends BaseTrackerViewFragment implements SampleTypes.Mood {
    public static final String TAG = MoodOneToTenViewFragment.class.getCanonicalName();

    public static MoodOneToTenViewFragment newInstance(Uri sampleUri) {
        return setupInstance(new MoodOneToTenViewFragment(), sampleUri);
    }
}
