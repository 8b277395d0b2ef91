/*
 * Binds GooglePlusCard's root group and +1 button by id; findRequiredViewAsType fails if either
 * view is missing or has the wrong class. unbind nulls both fields and drops the target, and
 * calling it a second time throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusCard_ViewBinding<T extends GooglePlusCard> implements Unbinder {
  protected T target;

  @UiThread
  public GooglePlusCard_ViewBinding(T target, View source) {
    this.target = target;

    target.mPlusRoot = Utils.findRequiredViewAsType(source, R.id.google_plus_card_one_root, "field 'mPlusRoot'", ViewGroup.class);
    target.mPlusOneButton = Utils.findRequiredViewAsType(source, R.id.google_plus_card_one_plus_one_bton, "field 'mPlusOneButton'", PlusOneButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so repeated calls fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlusRoot = null;
    target.mPlusOneButton = null;

    this.target = null;
  }
}
