/*
 * Runnable that, when run, sets the drag state of the SlidingUpPanelLayout.ViewDragHelper it was
 * built with to 0.
 */
package com.evvinex.caredroid.careapp.ui.view;

class SlidingUpPanelLayoutViewDragHelperSetIdleRunnable implements Runnable {
	private SlidingUpPanelLayout.ViewDragHelper viewDragHelper;

	SlidingUpPanelLayoutViewDragHelperSetIdleRunnable(SlidingUpPanelLayout.ViewDragHelper viewDragHelper) {
		this.viewDragHelper = viewDragHelper;
	}

	@Override
	public void run() {
		this.viewDragHelper.setDragState(0);
	}
}
