/*
 * Lists recorded pain samples. For each sample, bindView fills one row with the sample's time and,
 * when present, the formatted pain level and the duration as separate measurement entries.
 * newInstance builds the fragment through the base setupInstance for a tracker URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;

public class PainViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Pain
{

	public static PainViewerFragment newInstance(Uri trackerUri)
	{
		final PainViewerFragment fragment = new PainViewerFragment();
		return setupInstance(fragment, trackerUri);

	}

	@Override
	public void bindView(Context context, View view, Sample sample)
	{
		// A sample may lack either measurement; each one is added only when it is non-null, so a
		// row can show its time alone.
		Measurement painLevel = sample.getMeasurement("painLevel");
		Measurement duration = sample.getMeasurement("duration");

		SampleView sampleView = new SampleView(view);
		sampleView.setTime(sample.getMillis());
		if (painLevel != null) {
			final String value = ScaleDataType.format(getResources(), painLevel);
			sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(value));
		}

		if (duration != null) {
			// The stored value is parsed as a whole number of seconds before formatting; a string
			// that is not an integer throws NumberFormatException.
			String durationValue = DurationDataType.formatSeconds(getResources(), Long.parseLong(duration.getValue()));
			sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(durationValue));
		}
	}
}
