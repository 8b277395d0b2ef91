/*
 * Finds the fragment's grid, refresh layout, no-content group and switcher by id, stores them in
 * its fields, and sends grid item clicks to onPreviewClickAsked. unbind clears those fields and
 * the click listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationSharePreviewsFragment_ViewBinding<T extends MedicationSharePreviewsFragment> implements Unbinder {
  protected T target;

  private View previewsListView;

  @UiThread
  public MedicationSharePreviewsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is not in the source view, so the layout must hold all four
    // views.
    view = Utils.findRequiredView(source, R.id.module_medications_share_previews_list, "field 'mPreviewsView' and method 'onPreviewClickAsked'");
    target.mPreviewsView = Utils.castView(view, R.id.module_medications_share_previews_list, "field 'mPreviewsView'", GridView.class);
    // The grid is kept here so unbind can remove the click listener after the fragment field is
    // nulled.
    previewsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPreviewClickAsked(parent, itemView, position, id);
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_no_content, "field 'mNoContent'", ViewGroup.class);
    target.mNoContentSwitcher = Utils.findRequiredViewAsType(source, R.id.module_medications_share_previews_content_switcher, "field 'mNoContentSwitcher'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPreviewsView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContent = null;
    target.mNoContentSwitcher = null;

    ((AdapterView<?>) previewsListView).setOnItemClickListener(null);
    previewsListView = null;

    this.target = null;
  }
}
