/*
 * Forwards a debounced click on the cancel button to the edit fragment's cancel handler.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrackingEditFragmentCancelButtonClickListener extends DebouncingOnClickListener {
  private TrackingEditFragment fragment;

  TrackingEditFragmentCancelButtonClickListener(TrackingEditFragment_ViewBinding binding,
      TrackingEditFragment target) {
    // Only the target fragment is kept; the binding argument is not stored.
    fragment = target;
  }

  @Override
  public void doClick(View view) {
    // Reached only after the base class has filtered out rapid repeat clicks.
    fragment.onCancelButtonClicked();
  }
}
