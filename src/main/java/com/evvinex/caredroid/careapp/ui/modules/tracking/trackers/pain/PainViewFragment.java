/*
 * Read-only screen for a pain tracker: newInstance creates the fragment and passes it, with the
 * tracker URI, to the base setupInstance, and returns what that call returns.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class PainViewFragment extends BaseTrackerViewFragment implements SampleTypes.Pain
{
	public static final String TAG = PainViewFragment.class.getCanonicalName();

	public static PainViewFragment newInstance(Uri trackerUri)
	{
		final PainViewFragment fragment = new PainViewFragment();
		return setupInstance(fragment, trackerUri);
	}
}
