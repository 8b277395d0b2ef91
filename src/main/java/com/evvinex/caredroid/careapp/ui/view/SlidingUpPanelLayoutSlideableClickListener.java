/*
 * Click handler that toggles a SlidingUpPanelLayout's panel, but only while the layout and its
 * touch handling are enabled. A panel that is neither expanded nor anchored opens, and an expanded
 * or anchored panel collapses.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.View;

class SlidingUpPanelLayoutSlideableClickListener implements View.OnClickListener {
	private SlidingUpPanelLayout slidingUpPanelLayout;

	SlidingUpPanelLayoutSlideableClickListener(SlidingUpPanelLayout slidingUpPanelLayout) {
		this.slidingUpPanelLayout = slidingUpPanelLayout;
	}

	@Override
	public void onClick(View view) {
		if ((this.slidingUpPanelLayout.isEnabled())
				&& (this.slidingUpPanelLayout.isTouchEnabled())) {
			if ((this.slidingUpPanelLayout.mSlideState != SlidingUpPanelLayout.PanelState.EXPANDED)
					&& (this.slidingUpPanelLayout.mSlideState != SlidingUpPanelLayout.PanelState.ANCHORED)) {
				// With an anchor point of 0.5, a collapsed panel goes to ANCHORED and the next
				// click collapses it; only an anchor of 1.0 or more opens straight to EXPANDED.
				if (this.slidingUpPanelLayout.mAnchorPoint < 1.0F) {
					this.slidingUpPanelLayout
							.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				} else {
					this.slidingUpPanelLayout
							.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
			} else {
				this.slidingUpPanelLayout
						.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}
	}
}
