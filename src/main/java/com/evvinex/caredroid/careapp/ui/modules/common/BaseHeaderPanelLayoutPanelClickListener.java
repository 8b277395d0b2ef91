/*
 * Click listener that toggles the panel. It does nothing while the layout is disabled. Otherwise
 * it expands the panel to mAnchorPoint when the panel is neither expanded nor anchored, and
 * collapses it in every other state.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

class BaseHeaderPanelLayoutPanelClickListener implements View.OnClickListener {
  private BaseHeaderPanelLayout layout;

  BaseHeaderPanelLayoutPanelClickListener(final BaseHeaderPanelLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View clicked) {
    if (!layout.isEnabled()) {return;}

    if (!layout.isPanelExpanded() && !layout.isPanelAnchored()) {
      layout.expandPanel(layout.mAnchorPoint);
    } else {
      layout.collapsePanel();
    }
  }
}
