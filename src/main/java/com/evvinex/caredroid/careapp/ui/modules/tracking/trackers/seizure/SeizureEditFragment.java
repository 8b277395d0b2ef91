/*
 * Builds the edit preview for a seizure entry, with the type and the duration on separate lines.
 * The type value is turned into its display name through the tracker registry, and the duration is
 * shown as its raw value followed by its data type's unit. It also reports that this tracker has
 * no default reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class SeizureEditFragment extends BaseTrackerEditFragment implements SampleTypes.Seizure
{

	@Override
	protected void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> mapping)
	{
		TextView text = (TextView)previewView;

		// Both entries are used without null checks, so the map must contain type and duration;
		// only their values may be empty.
		Measurement type = mapping.get("type");
		Measurement duration = mapping.get("duration");

		String label = "";
		String typeValue = type.getValue();
		if (!TextUtils.isEmpty(typeValue)) {
			label += SeizureViewFragment.getTypeName(getTrackerType(), typeValue);
		}
		String durationValue = duration.getValue();
		if (!TextUtils.isEmpty(durationValue)) {
			if (!TextUtils.isEmpty(label)) label += "\n";
			// No number formatting is applied: a value of 5 becomes "5", a space, then the unit
			// string.
			label += durationValue + " " + duration.getDataType().getUnit();
		}

		text.setText(label);
	}

	@Override
	public SampleReminder getDefaultSampleReminder()
	{
		// No default reminder for seizures.
		return null;
	}
}
