/*
 * Looks up the required calendar view in the inflated source and stores it in the fragment's
 * mAdherenceCalendar; Utils.findRequiredViewAsType fails if the view is absent or of another type.
 * unbind clears that field and the target, so a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AdherenceCalendarFragment_ViewBinding<T extends AdherenceCalendarFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AdherenceCalendarFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mAdherenceCalendar = Utils.findRequiredViewAsType(source, R.id.adherence_calendar, "field 'mAdherenceCalendar'", AdherenceCalendarView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAdherenceCalendar = null;

    this.target = null;
  }
}
