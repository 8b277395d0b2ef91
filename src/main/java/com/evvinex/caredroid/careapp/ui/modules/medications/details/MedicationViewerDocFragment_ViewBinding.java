/*
 * Wires three views from a layout into a MedicationViewerDocFragment and detaches them again. The
 * constructor looks up each view by id under source and stores it in the target's fields. unbind
 * clears those fields and the held target, so it can succeed only once after construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;

public class MedicationViewerDocFragment_ViewBinding<T extends MedicationViewerDocFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MedicationViewerDocFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws if the id is absent or the view has another type. The quoted text names
    // the field in that error.
    target.mClipperLayout = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_documentation_root, "field 'mClipperLayout'", ClipperLayout.class);
    target.mRootScrollContent = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_documentation_scroll, "field 'mRootScrollContent'", ScrollView.class);
    // This lookup is untyped, so the field takes any View.
    target.mRoundClipRegionView = Utils.findRequiredView(source, R.id.module_medication_viewer_documentation_round_image_clip_region, "field 'mRoundClipRegionView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mClipperLayout = null;
    target.mRootScrollContent = null;
    target.mRoundClipRegionView = null;

    this.target = null;
  }
}
