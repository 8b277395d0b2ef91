/*
 * Builds the edit preview for a sleep entry. The duration is stored as a possibly fractional
 * number of hours and is shown formatted from whole seconds. An empty value leaves the preview
 * blank.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationEditFragment extends BaseTrackerEditFragment implements SampleTypes.Sleep
{

	@Override
	protected void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> mapping)
	{
		TextView text = (TextView)previewView;

		// The sleepDuration entry must be present in the map because it is used without a null
		// check; only its value may be empty.
		Measurement sleepDuration = mapping.get("sleepDuration");

		String label = "";
		if (!TextUtils.isEmpty(sleepDuration.getValue())) {
			Amount<Duration> durationHours = Amount.valueOf(Float.parseFloat(sleepDuration.getValue()), NonSI.HOUR);
			// JScience converts the amount from hours to seconds; for example, 7.5 hours becomes
			// 27000 seconds before formatting.
			final long durationSeconds = durationHours.longValue(SI.SECOND);
			String formattedDuration = DurationDataType.formatSeconds(getResources(), durationSeconds);
			label += formattedDuration;
		}

		text.setText(label);
	}

}
