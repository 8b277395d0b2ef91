/*
 * Forwards clicks on the debug close button to the fragment's handleCloseButton.
 * DebouncingOnClickListener drops repeated clicks that arrive too close together.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WelcomePageDebugFragmentCloseButtonClickListener extends DebouncingOnClickListener {
  private WelcomePageDebugFragment fragment;

  WelcomePageDebugFragmentCloseButtonClickListener(WelcomePageDebugFragment_ViewBinding binding, WelcomePageDebugFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View p0) {
    // Runs the fragment's close handler on each click that passes the debounce.
    this.fragment.handleCloseButton();
  }
}
