/*
 * Connects each @BindView field of the refill tab to its view in the inflated layout, in the form
 * Butter Knife generates. It also hooks the call-your-pharmacist view to a
 * CallPharmacistClickListener. unbind reverses this by clearing every field and the listener, and
 * it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

/**
 * The type parameter lets a subclass of the refill tab reuse these bindings, with the target typed
 * as that subclass.
 */
public class MedicationViewerTabRefillInfo_ViewBinding<T extends MedicationViewerTabRefillInfo> implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; it is set to null in unbind so that a second
   * unbind can be detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener attached in the constructor.
   */
  private View callYourPharmacistView;

  @UiThread
  public MedicationViewerTabRefillInfo_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_info_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mPharmacyRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_pharmacy_root, "field 'mPharmacyRoot'");
    target.mPrescribedBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_prescribed_by, "field 'mPrescribedBy'", TextView.class);
    target.mRxAndQuantity = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity, "field 'mRxAndQuantity'", TextView.class);
    target.mPrescriptionWrittenOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_prescription_written_on, "field 'mPrescriptionWrittenOn'", TextView.class);
    target.mExpiresOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_expires_on, "field 'mExpiresOn'", TextView.class);
    target.mMedRefillRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_root, "field 'mMedRefillRoot'");
    target.mFilledBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_filled_by, "field 'mFilledBy'", TextView.class);
    // This view is looked up untyped first because it serves both the mCallYourPharmacist field
    // and the click handler; the description text names both for the error message.
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist, "field 'mCallYourPharmacist' and method 'onCallPharmacy'");
    target.mCallYourPharmacist = Utils.castView(view, R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist, "field 'mCallYourPharmacist'", TextView.class);
    callYourPharmacistView = view;
    // The listener is given this binding and the target, and on a click it calls
    // target.onCallPharmacy.
    view.setOnClickListener(new CallPharmacistClickListener(this, target));
    target.mPharmacyPhone = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_pharmacy_phone, "field 'mPharmacyPhone'", SpannableTextView.class);
    target.mRefillReminderRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_reminder_root, "field 'mRefillReminderRoot'", LinearLayout.class);
    target.mAutoRefillStatus = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_autorefill, "field 'mAutoRefillStatus'", TextView.class);
    target.mManagedByCzTxt = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_managed_by_cz, "field 'mManagedByCzTxt'", TextView.class);
    target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_created_on, "field 'mCreatedOn'", TextView.class);
    target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_edited_on, "field 'mEditedOn'", TextView.class);
    target.mHistoryRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_history_root, "field 'mHistoryRoot'");
    target.mLastFilledText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_history_last_filled_text, "field 'mLastFilledText'", TextView.class);
    target.mLastOrderedOnText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_history_last_ordered_on_text, "field 'mLastOrderedOnText'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is copied to a local before the check, so the rest of the method works on one
    // non-null reference.
    T target = this.target;
    // A second unbind, or an unbind after the target was cleared, fails here instead of throwing a
    // NullPointerException further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every bound field lets the fragment outlive its view without keeping references to
    // the old views.
    target.mScrollRoot = null;
    target.mPharmacyRoot = null;
    target.mPrescribedBy = null;
    target.mRxAndQuantity = null;
    target.mPrescriptionWrittenOn = null;
    target.mExpiresOn = null;
    target.mMedRefillRoot = null;
    target.mFilledBy = null;
    target.mCallYourPharmacist = null;
    target.mPharmacyPhone = null;
    target.mRefillReminderRoot = null;
    target.mAutoRefillStatus = null;
    target.mManagedByCzTxt = null;
    target.mCreatedOn = null;
    target.mEditedOn = null;
    target.mHistoryRoot = null;
    target.mLastFilledText = null;
    target.mLastOrderedOnText = null;

    // Detaching the listener drops its reference to the fragment, held by the view.
    callYourPharmacistView.setOnClickListener(null);
    callYourPharmacistView = null;

    this.target = null;
  }
}
