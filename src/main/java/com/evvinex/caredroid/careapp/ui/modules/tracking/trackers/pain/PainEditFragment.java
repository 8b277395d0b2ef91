/*
 * Builds the text preview shown while editing a pain entry: the pain level is formatted as a scale
 * value and the duration is formatted from seconds, each on its own line. bindPreviewView receives
 * the measurements keyed by name and writes the result into the preview view.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

public class PainEditFragment extends BaseTrackerEditFragment implements SampleTypes.Pain
{
	@Override
	protected void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> mapping)
	{
		TextView text = (TextView)previewView;

		// Neither entry is null-checked, so the map must hold both painLevel and duration; only an
		// empty value skips its line.
		Measurement pain = mapping.get("painLevel");
		Measurement duration = mapping.get("duration");

		String label = "";
		if (!TextUtils.isEmpty(pain.getValue())) {
			label += ScaleDataType.format(getResources(), pain);
		}
		if (!TextUtils.isEmpty(duration.getValue())) {
			// The newline goes in only after a pain label, so a duration shown alone has no
			// leading blank line.
			if (!TextUtils.isEmpty(label)) label += "\n";
			String formattedDuration = DurationDataType.formatSeconds(getResources(), Long.parseLong(duration.getValue()));
			label += formattedDuration;
		}

		text.setText(label);
	}

}
