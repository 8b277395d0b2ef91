/*
 * Binds the fragment's editor and save button from the inflated layout and wires the save and
 * cancel buttons to listeners that call the fragment's click methods. The constructor fills the
 * target fields and keeps both button views, and unbind clears the fields and detaches both
 * listeners. It may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DebugOptionsJsonFragment_ViewBinding<T extends DebugOptionsJsonFragment> implements Unbinder
{
  protected T target;
  private View saveView;
  private View cancelView;
  
  @UiThread
  public DebugOptionsJsonFragment_ViewBinding(T target, View source)
  {
    this.target = target;
    
    target.mOptionsJsonEdit = Utils.findRequiredViewAsType(source, R.id.debug_options_json_edit, "field 'mOptionsJsonEdit'", EditText.class);
    // One lookup serves both the mSaveButton field and the save click listener; the view must be a
    // LinearLayout or the cast fails.
    View saveButton = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "field 'mSaveButton' and method 'onSaveButtonClicked'");
    target.mSaveButton = Utils.castView(saveButton, R.id.module_cancel_save_control_save_bton, "field 'mSaveButton'", LinearLayout.class);
    this.saveView = saveButton;
    saveButton.setOnClickListener(new DebugOptionsJsonFragmentSaveButtonClickListener(this, target));
    View cancelButton = Utils.findRequiredView(source, R.id.module_cancel_save_control_cancel_bton, "method 'onCancelButtonClicked'");
    this.cancelView = cancelButton;
    cancelButton.setOnClickListener(new DebugOptionsJsonFragmentCancelButtonClickListener(this, target));
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.mOptionsJsonEdit = null;
    target.mSaveButton = null;
    
    this.saveView.setOnClickListener(null);
    this.saveView = null;
    this.cancelView.setOnClickListener(null);
    this.cancelView = null;
    
    this.target = null;
  }
}
