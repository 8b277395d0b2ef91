/*
 * Runnable that, when the panel's state is EXPANDED, redraws it at the full slide offset of 1 and
 * then marks it EXPANDED again.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

class BaseHeaderPanelLayoutKeepExpandedRunnable implements Runnable {
  private BaseHeaderPanelLayout layout;

  BaseHeaderPanelLayoutKeepExpandedRunnable(final BaseHeaderPanelLayout layout) {
    this.layout = layout;
  }

  @Override
  public void run() {
    if (layout.mSlideState == BaseHeaderPanelLayout.PanelState.EXPANDED) {
      layout.onPanelDragged(1);
      // Set again after onPanelDragged, so the panel stays marked expanded whatever that call does
      // to mSlideState.
      layout.mSlideState = BaseHeaderPanelLayout.PanelState.EXPANDED;
    }
  }
}
