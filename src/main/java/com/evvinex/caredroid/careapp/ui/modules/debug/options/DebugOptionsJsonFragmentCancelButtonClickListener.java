/*
 * Forwards taps on the cancel button to the fragment's onCancelButtonClicked; the debouncing base
 * class drops taps that arrive in quick succession, so one burst closes the module once.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DebugOptionsJsonFragmentCancelButtonClickListener
  extends DebouncingOnClickListener
{
  private DebugOptionsJsonFragment fragment;
  
  DebugOptionsJsonFragmentCancelButtonClickListener(DebugOptionsJsonFragment_ViewBinding debugOptionsJsonFragment_ViewBinding, DebugOptionsJsonFragment debugOptionsJsonFragment)
  {
    this.fragment = debugOptionsJsonFragment;
  }
  
  @Override
  public void doClick(View view)
  {
    this.fragment.onCancelButtonClicked();
  }
}
