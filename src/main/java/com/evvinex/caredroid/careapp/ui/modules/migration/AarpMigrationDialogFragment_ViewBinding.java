/*
 * Binds the dialog fragment's four views by id into its fields and routes clicks on the close and
 * action buttons to onCloseClicked and onEvviNexButtonClicked. unbind undoes all of this by
 * clearing the fields and listeners. Calling unbind a second time throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.migration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AarpMigrationDialogFragment_ViewBinding<T extends AarpMigrationDialogFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the close button's click listener.
   */
  private View view2131689786;

  private View view2131689790;

  @UiThread
  public AarpMigrationDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, using the description string in
    // its message.
    view = Utils.findRequiredView(source, R.id.dialog_aarp_migration_close_button, "field 'mCloseButton' and method 'onCloseClicked'");
    target.mCloseButton = Utils.castView(view, R.id.dialog_aarp_migration_close_button, "field 'mCloseButton'", ImageView.class);
    view2131689786 = view;
    // The debouncing listener ignores further clicks that arrive before the current click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_aarp_migration_button, "field 'mEvviNexButton' and method 'onEvviNexButtonClicked'");
    target.mEvviNexButton = Utils.castView(view, R.id.dialog_aarp_migration_button, "field 'mEvviNexButton'", TextView.class);
    view2131689790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEvviNexButtonClicked();
      }
    });
    // Finds and casts in one step; a missing view or a wrong type throws.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.dialog_aarp_migration_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.dialog_aarp_migration_description, "field 'mDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCloseButton = null;
    target.mEvviNexButton = null;
    target.mTitle = null;
    target.mDescription = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    view2131689786.setOnClickListener(null);
    view2131689786 = null;
    view2131689790.setOnClickListener(null);
    view2131689790 = null;

    this.target = null;
  }
}
