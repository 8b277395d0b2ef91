/*
 * Lists recorded seizure samples. bindView shows each sample's time, the display name of its type
 * and its duration, and adds each measurement only when it is present. setupMeasurementSpinner
 * fixes the measurement type to duration and hides the selector.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class SeizureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Seizure
{

	public static SeizureViewerFragment newInstance(Uri trackerUri)
	{
		final SeizureViewerFragment fragment = new SeizureViewerFragment();
		return setupInstance(fragment, trackerUri);
	}

	@Override
	public void bindView(Context context, View view, Sample sample)
	{
		Measurement type = sample.getMeasurement("type");
		Measurement duration = sample.getMeasurement("duration");

		SampleView sampleView = new SampleView(view);
		sampleView.setTime(sample.getMillis());

		if (type != null) {
			final String value = SeizureViewFragment.getTypeName(getTrackerType(), type.getValue());
			// The cast picks the overload that takes two strings rather than the one taking a
			// sample; null goes in the first slot and the type name in the second.
			sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo((String) null, value));
		}

		if (duration != null) {
			// The duration is handed over as the sample plus its measurement key, rather than as a
			// string formatted here.
			sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(sample, "duration"));
		}
	}

	@Override
	protected void setupMeasurementSpinner()
	{
		// Setting the type before hiding the spinner means the view always shows duration, because
		// the user has no control left to change it.
		mMeasurementType = "duration";

		// Hide the spinner to always display the view for that measurement
		mSpinner.setVisibility(View.GONE);
	}
}
