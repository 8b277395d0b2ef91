package com.evvinex.caredroid.careapp.ui.view;

/**
 * Posted task that resets the drag helper's drag state to 0.
 */
class SlidingUpPanelLayoutViewDragHelperClosure2 implements Runnable {
	private SlidingUpPanelLayout.ViewDragHelper viewDragHelper;

	SlidingUpPanelLayoutViewDragHelperClosure2(SlidingUpPanelLayout.ViewDragHelper viewDragHelper) {
		this.viewDragHelper = viewDragHelper;
	}

	@Override
	public void run() {
		this.viewDragHelper.setDragState(0);
	}
}
