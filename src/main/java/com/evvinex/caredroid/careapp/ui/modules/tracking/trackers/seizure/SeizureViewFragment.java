/*
 * Read-only screen for a seizure tracker, created through newInstance and the base setupInstance
 * with the tracker URI. It also provides getTypeName, which the seizure edit and list fragments
 * use to turn a stored type value into its display name.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class SeizureViewFragment extends BaseTrackerViewFragment implements SampleTypes.Seizure
{

	public static final String TAG = SeizureViewFragment.class.getCanonicalName();

	public static SeizureViewFragment newInstance(Uri trackerUri)
	{
		final SeizureViewFragment fragment = new SeizureViewFragment();
		return setupInstance(fragment, trackerUri);
	}

	public static String getTypeName(String trackerType, String value)
	{
		TrackingRegistry registry = TrackingRegistry.getInstance();
		return registry.getEnumName(trackerType, value);
	}

}
