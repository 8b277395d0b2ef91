/*
 * Read-only screen for a sleep-duration tracker: newInstance builds the fragment, hands it with
 * the tracker URI to the base setupInstance and returns that call's result.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class SleepDurationViewFragment extends BaseTrackerViewFragment implements SampleTypes.Sleep
{
	public static final String TAG = SleepDurationViewFragment.class.getCanonicalName();

	public static SleepDurationViewFragment newInstance(Uri trackerUri)
	{
		final SleepDurationViewFragment fragment = new SleepDurationViewFragment();
		return setupInstance(fragment, trackerUri);
	}
}
