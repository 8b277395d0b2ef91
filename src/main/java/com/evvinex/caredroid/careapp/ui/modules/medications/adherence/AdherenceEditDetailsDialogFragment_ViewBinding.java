/*
 * Binds the adherence edit-details dialog's views into its fragment and routes four controls to
 * fragment handlers. The constructor resolves each required view by ID and fills the fragment's
 * fields. It attaches three debounced click listeners, plus one editor-action listener on the
 * quantity field. Four view references are held privately so that unbind can detach those
 * listeners after nulling the fragment's fields. The save and cancel controls get handlers but no
 * fragment field. Call unbind once, because a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuantityStringSpinner;

public class AdherenceEditDetailsDialogFragment_ViewBinding<T extends AdherenceEditDetailsDialogFragment> implements Unbinder {
  protected T target;

  private View viewTimePicker;

  private View viewQuantity;

  /**
   * The save and cancel views can be reached only through these fields, since the fragment holds
   * no reference to them.
   */
  private View viewSave;

  private View viewCancel;

  @UiThread
  public AdherenceEditDetailsDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.adherence_edit_med_name, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.adherence_edit_med_sub_heading, "field 'mSubTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.adherence_edit_time_picker, "field 'mTimePicker' and method 'onRemindAtButtonClicked'");
    target.mTimePicker = Utils.castView(view, R.id.adherence_edit_time_picker, "field 'mTimePicker'", Button.class);
    viewTimePicker = view;
    view.setOnClickListener(new AdherenceEditDetailsDialogFragmentRemindAtButtonClickListener(this, target));
    // Both casts apply to one instance: ClearEditText for the fragment field, and TextView to
    // attach the editor-action listener.
    view = Utils.findRequiredView(source, R.id.adherence_edit_quantity, "field 'mQuantityView' and method 'onQuantityEditorAction'");
    target.mQuantityView = Utils.castView(view, R.id.adherence_edit_quantity, "field 'mQuantityView'", ClearEditText.class);
    viewQuantity = view;
    ((TextView) view).setOnEditorActionListener(new AdherenceEditDetailsDialogFragmentQuantityEditorActionListener(this, target));
    target.mUnitSpinner = Utils.findRequiredViewAsType(source, R.id.adherence_edit_unit, "field 'mUnitSpinner'", QuantityStringSpinner.class);
    target.mCheckboxContainer = Utils.findRequiredViewAsType(source, R.id.adherence_edit_checkbox_container, "field 'mCheckboxContainer'", LinearLayout.class);
    target.mDefaultQuantityCheckbox = Utils.findRequiredViewAsType(source, R.id.adherence_edit_quantity_checkbox, "field 'mDefaultQuantityCheckbox'", CheckBox.class);
    // This view is looked up only for its handler, so an absent ID fails here with the method name
    // in the message rather than a field name.
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "method 'onSendButtonClicked'");
    viewSave = view;
    view.setOnClickListener(new AdherenceEditDetailsDialogFragmentSendButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_cancel_bton, "method 'onCloseButtonClicked'");
    viewCancel = view;
    view.setOnClickListener(new AdherenceEditDetailsDialogFragmentCloseButtonClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mSubTitle = null;
    target.mTimePicker = null;
    target.mQuantityView = null;
    target.mUnitSpinner = null;
    target.mCheckboxContainer = null;
    target.mDefaultQuantityCheckbox = null;

    // Each listener is cleared before its reference is dropped, so the views no longer call back
    // into the fragment after unbind.
    viewTimePicker.setOnClickListener(null);
    viewTimePicker = null;
    ((TextView) viewQuantity).setOnEditorActionListener(null);
    viewQuantity = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    // Target is cleared last, which makes the null check above reject any further unbind call.
    this.target = null;
  }
}
