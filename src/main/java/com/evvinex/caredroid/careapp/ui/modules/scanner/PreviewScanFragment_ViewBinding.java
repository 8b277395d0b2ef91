/*
 * Connects PreviewScanFragment to its inflated view. The constructor looks up the image and
 * message views by id into the fragment's fields and wires the retake button to
 * onRetakeButtonClickAsked. unbind clears those fields and that listener again.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class PreviewScanFragment_ViewBinding<T extends PreviewScanFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View view2131690639;

  @UiThread
  public PreviewScanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the view or the view found is of another type.
    target.mScanImageView = Utils.findRequiredViewAsType(source, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
    target.mQualityMsgView = Utils.findRequiredViewAsType(source, R.id.preview_scan_quality_message, "field 'mQualityMsgView'", SpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.preview_scan_retake_bton_root, "method 'onRetakeButtonClickAsked'");
    view2131690639 = view;
    // The debouncing listener drops a tap that follows another too closely, so one retake is not
    // handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetakeButtonClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScanImageView = null;
    target.mQualityMsgView = null;

    view2131690639.setOnClickListener(null);
    view2131690639 = null;

    this.target = null;
  }
}
