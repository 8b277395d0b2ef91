/*
 * Finds each CardScanUpload view in a source hierarchy, assigns it to the matching target field,
 * and attaches a listener to the scan-meds button; unbind reverses all of it. Construct it on the
 * UI thread once the layout exists. Call unbind once only, because a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardScanUpload_ViewBinding<T extends CardScanUpload> implements Unbinder {
  protected T target;

  private View scanMedsView;

  @UiThread
  public CardScanUpload_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the quoted description names
    // the field in that error.
    view = Utils.findRequiredView(source, R.id.card_scan_upload_root, "field 'mRootView'");
    target.mRootView = view;
    view = Utils.findRequiredView(source, R.id.card_scan_upload_image, "field 'mScanUploadPreview'");
    target.mScanUploadPreview = Utils.castView(view, R.id.card_scan_upload_image, "field 'mScanUploadPreview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.card_scan_upload_label, "field 'mScanUploadLabel'");
    target.mScanUploadLabel = Utils.castView(view, R.id.card_scan_upload_label, "field 'mScanUploadLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_scan_upload_progress, "field 'mScanUploadProgress'");
    target.mScanUploadProgress = Utils.castView(view, R.id.card_scan_upload_progress, "field 'mScanUploadProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.card_scan_uploading_action_next_meds_scan_sep, "field 'mScanMedsSep'");
    target.mScanMedsSep = view;
    view = Utils.findRequiredView(source, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton' and method 'onScanMedsClickAsked'");
    target.mScanMedsButton = Utils.castView(view, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton'", Button.class);
    // The raw view is kept here so unbind can still detach the listener after the target's button
    // field has been nulled.
    scanMedsView = view;
    scanMedsView.setOnClickListener(new CardScanUploadScanMedsClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second unbind fails loudly instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRootView = null;
    target.mScanUploadPreview = null;
    target.mScanUploadLabel = null;
    target.mScanUploadProgress = null;
    target.mScanMedsSep = null;
    target.mScanMedsButton = null;

    // Removing the listener drops its reference to target, so the button no longer holds the card.
    scanMedsView.setOnClickListener(null);
    scanMedsView = null;

    this.target = null;
  }
}
