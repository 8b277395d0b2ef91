/*
 * Describes the tracking reminder module to the module framework with a fixed analytics type,
 * name, model class and content type, and hides the main toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig {
	private final TrackingLocalSettings mSettings;

	public Config(Context context) {
		super(context);
		// Built once per Config, so every getModuleSettings call returns this same "tracking"
		// settings instance.
		mSettings = new TrackingLocalSettings(context, "tracking");
	}

	@Override
	public String getAnalyticsType() {
		return "Tracking";
	}

	@Override
	public String getName() {
		return "tracking_reminder";
	}

	@Override
	public Class getModelClass() {
		return Sample.class;
	}

	@Override
	public int getContentType() {
		return 42;
	}

	@Override
	public boolean showMainToolbar() {
		return false;
	}

	@Override
	public TrackingLocalSettings getModuleSettings() {
		return mSettings;
	}
}
