package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Save click handler; the debouncing base class drops rapid repeat clicks before they reach
 * doClick.
 */
class TrackingEditFragment_ViewBinding$1 extends DebouncingOnClickListener {
  private TrackingEditFragment fragment;

  TrackingEditFragment_ViewBinding$1(TrackingEditFragment_ViewBinding binding,
      TrackingEditFragment target) {
    fragment = target;
  }

  @Override
  public void doClick(View view) {
    fragment.onSaveButtonClicked();
  }
}
