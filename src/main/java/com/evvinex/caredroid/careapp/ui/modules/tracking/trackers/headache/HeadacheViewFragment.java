/*
 * Creates the headache sample's view fragment by handing a new instance and the sample's Uri to
 * the base class's setupInstance; unlike the body mass and temperature variants it adds no field
 * formatting of its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class HeadacheViewFragment extends BaseTrackerViewFragment implements SampleTypes.Headache {

    public static final String TAG = HeadacheViewFragment.class.getCanonicalName();

    /**
     * Build a new instance.
     *
     * @param sampleUri the sample uri
     */
    public static HeadacheViewFragment newInstance(Uri sampleUri) {
        HeadacheViewFragment fragment = new HeadacheViewFragment();
        return setupInstance(fragment, sampleUri);
    }

}
