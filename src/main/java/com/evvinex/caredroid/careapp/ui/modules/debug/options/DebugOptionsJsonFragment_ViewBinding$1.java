package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards save clicks to the fragment; the debouncing base drops rapid repeat clicks.
 */
class DebugOptionsJsonFragment_ViewBinding$1
  extends DebouncingOnClickListener
{
  private DebugOptionsJsonFragment fragment;
  
  DebugOptionsJsonFragment_ViewBinding$1(DebugOptionsJsonFragment_ViewBinding debugOptionsJsonFragment_ViewBinding, DebugOptionsJsonFragment debugOptionsJsonFragment)
  {
    this.fragment = debugOptionsJsonFragment;
  }
  
  @Override
  public void doClick(View view)
  {
    this.fragment.onSaveButtonClicked();
  }
}
