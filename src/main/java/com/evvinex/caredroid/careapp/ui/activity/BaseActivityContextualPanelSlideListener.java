/*
 * When the contextual sliding panel collapses, this listener removes itself from the panel and
 * unloads the contextual fragment, so each registration handles one collapse.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.view.SlidingUpPanelLayout;

class BaseActivityContextualPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
	private BaseActivity activity;

	BaseActivityContextualPanelSlideListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPanelCollapsed(View panel) {
		activity.mContextualPanel.setPanelSlideListener(null);
		activity.mContextualFragment.unload();
	}
}
