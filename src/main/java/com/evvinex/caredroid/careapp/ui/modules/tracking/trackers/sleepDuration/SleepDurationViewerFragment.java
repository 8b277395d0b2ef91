/*
 * Lists recorded sleep samples. For each sample, bindView shows the sample's time and, when a
 * sleep duration is present, converts it from stored hours to seconds and formats it as one
 * measurement entry. The conversion is the same as in the sleep edit preview, so both screens
 * produce the same text for a value.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Sleep
{

	public static SleepDurationViewerFragment newInstance(Uri trackerUri)
	{
		final SleepDurationViewerFragment fragment = new SleepDurationViewerFragment();
		return setupInstance(fragment, trackerUri);
	}

	@Override
	public void bindView(Context context, View view, Sample sample)
	{
		// A sample without this measurement still gets its time set; it just has no measurement
		// entry.
		Measurement sleepDuration = sample.getMeasurement("sleepDuration");

		SampleView sampleView = new SampleView(view);
		sampleView.setTime(sample.getMillis());

		if (sleepDuration != null) {
			// The value is parsed as a float number of hours; for example, 0.25 hours becomes 900
			// seconds.
			Amount<Duration> durationHours = Amount.valueOf(Float.parseFloat(sleepDuration.getValue()), NonSI.HOUR);
			final long durationSeconds = durationHours.longValue(SI.SECOND);
			String durationValue = DurationDataType.formatSeconds(getResources(), durationSeconds);
			sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(durationValue));
		}
	}
}
