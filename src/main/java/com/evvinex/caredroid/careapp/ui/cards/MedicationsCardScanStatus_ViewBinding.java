/*
 * Connects MedicationsCardScanStatus to its layout. Each annotated field is looked up by id in the
 * source view, and Utils.findRequiredView fails at once if a view is absent. The three buttons get
 * click listeners that call the fragment's handlers. The button views are kept so that unbind can
 * remove those listeners before clearing every field.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * T lets the same binding serve subclasses of the card.
 */
public class MedicationsCardScanStatus_ViewBinding<T extends MedicationsCardScanStatus> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can detach the listener; the target's own field is cleared
   * separately.
   */
  private View tryAgainButton;

  private View viewTipsButton;

  private View scanMedsButton;

  @UiThread
  public MedicationsCardScanStatus_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.medication_card_scan_root, "field 'mRootView'");
    target.mProcessingRootView = Utils.findRequiredView(source, R.id.medication_card_scan_processing_root, "field 'mProcessingRootView'");
    target.mProcessingTextView = Utils.findRequiredViewAsType(source, R.id.medication_card_scan_processing_text, "field 'mProcessingTextView'", TextView.class);
    View view;
    // The description names both the field and the handler, so a missing view is reported against
    // both.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainView' and method 'onTryAgainAsked'");
    target.mTryAgainView = Utils.castView(view, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainView'", Button.class);
    tryAgainButton = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one is released, so
    // a double tap doesn't run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTryAgainAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_tips_bton, "field 'mViewTipsView' and method 'onViewTipsAsked'");
    target.mViewTipsView = Utils.castView(view, R.id.medication_card_scan_processing_control_view_tips_bton, "field 'mViewTipsView'", Button.class);
    viewTipsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewTipsAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_scan_meds_bton, "field 'mScanBtonView' and method 'onScanMedsClickAsked'");
    target.mScanBtonView = Utils.castView(view, R.id.medication_card_scan_processing_control_view_scan_meds_bton, "field 'mScanBtonView'", Button.class);
    scanMedsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanMedsClickAsked();
      }
    });
    // Separators are bound as plain views, so no cast is needed.
    target.mTryAgainSep = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_try_again_sep, "field 'mTryAgainSep'");
    target.mViewTipsSep = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_tips_sep, "field 'mViewTipsSep'");
    target.mScanSep = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_scan_meds_sep, "field 'mScanSep'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRootView = null;
    target.mProcessingRootView = null;
    target.mProcessingTextView = null;
    target.mTryAgainView = null;
    target.mViewTipsView = null;
    target.mScanBtonView = null;
    target.mTryAgainSep = null;
    target.mViewTipsSep = null;
    target.mScanSep = null;

    // Listeners are removed so that the views stop referencing the fragment after unbinding.
    tryAgainButton.setOnClickListener(null);
    tryAgainButton = null;
    viewTipsButton.setOnClickListener(null);
    viewTipsButton = null;
    scanMedsButton.setOnClickListener(null);
    scanMedsButton = null;

    this.target = null;
  }
}
