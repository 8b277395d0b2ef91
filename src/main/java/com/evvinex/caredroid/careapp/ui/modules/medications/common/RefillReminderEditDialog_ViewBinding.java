/*
 * Connects RefillReminderEditDialog's views and click handlers to its inflated layout, and undoes
 * that connection on unbind. The constructor finds four views by id and assigns them to the
 * dialog's fields. It then attaches debouncing click listeners to the Done and Cancel buttons,
 * which call doneClicked and cancelClicked. The two button views are kept in fields so unbind can
 * detach their listeners. After unbind every field is null, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.TimePickerView;

public class RefillReminderEditDialog_ViewBinding<T extends RefillReminderEditDialog> implements Unbinder {
  protected T target;

  /**
   * Done button, kept so unbind can remove its listener.
   */
  private View view2131689827;

  /**
   * Cancel button, kept so unbind can remove its listener.
   */
  private View view2131689826;

  @UiThread
  public RefillReminderEditDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted description names the field in that error.
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_date, "field 'mDatePicker'", DatePickerView.class);
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_time, "field 'mTimePicker'", TimePickerView.class);
    target.mRecurrenceSpinner = Utils.findRequiredViewAsType(source, R.id.refill_reminder_and_then_every_spinner, "field 'mRecurrenceSpinner'", HighlightSelectedSpinner.class);
    target.mRemarksView = Utils.findRequiredViewAsType(source, R.id.refill_reminder_remarks, "field 'mRemarksView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.refill_reminder_done, "method 'doneClicked'");
    view2131689827 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not run
    // doneClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.refill_reminder_cancel, "method 'cancelClicked'");
    view2131689826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; the binder can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mRecurrenceSpinner = null;
    target.mRemarksView = null;

    // Clearing the listeners keeps the anonymous classes, which hold target, from keeping the
    // dialog reachable through the buttons.
    view2131689827.setOnClickListener(null);
    view2131689827 = null;
    view2131689826.setOnClickListener(null);
    view2131689826 = null;

    this.target = null;
  }
}
