/*
 * Supplies the CD4 view fragment. newInstance hands a new instance and the sample URI to the base
 * class's setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class CD4ViewFragment extends BaseTrackerViewFragment implements SampleTypes.Hiv {

    /**
     * Canonical class name of this fragment.
     */
    public static final String TAG = CD4ViewFragment.class.getCanonicalName();

    public static CD4ViewFragment newInstance(Uri uri) {
        return setupInstance(new CD4ViewFragment(), uri);
    }

}
