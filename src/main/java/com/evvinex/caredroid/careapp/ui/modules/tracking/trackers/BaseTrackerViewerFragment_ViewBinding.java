/*
 * Connects a BaseTrackerViewerFragment to its layout: the constructor finds each required view
 * under source and assigns it to the matching target field. Only the add button gets a click
 * listener, which calls target.onAddSampleButtonClicked. unbind nulls every field, detaches that
 * listener and drops target, and throws if called again.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.github.mikephil.charting.charts.LineChart;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BaseTrackerViewerFragment_ViewBinding<T extends BaseTrackerViewerFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the add button's click listener.
   */
  private View view2131690595;

  @UiThread
  public BaseTrackerViewerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mGraphRoot = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_root, "field 'mGraphRoot'");
    target.mChart = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_graph, "field 'mChart'", LineChart.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_graph_measurements, "field 'mSpinner'", HighlightSelectedSpinner.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_divider, "field 'mDividerView'");
    target.mEmptyGraphView = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_empty, "field 'mEmptyGraphView'");
    view = Utils.findRequiredView(source, R.id.module_tracking_viewer_add_button, "field 'mAddButton' and method 'onAddSampleButtonClicked'");
    target.mAddButton = Utils.castView(view, R.id.module_tracking_viewer_add_button, "field 'mAddButton'", QuickReturnAddButton.class);
    view2131690595 = view;
    // The debouncing listener ignores rapid repeat taps, so one burst adds one sample flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSampleButtonClicked();
      }
    });
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_swipe, "field 'mRefreshView'", SwipeRefreshLayoutExt.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list, "field 'mListView'", StickyListHeadersListView.class);
    target.mEmptyAdapterView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list_empty_view, "field 'mEmptyAdapterView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so repeated calls fail loudly here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mGraphRoot = null;
    target.mChart = null;
    target.mSpinner = null;
    target.mDividerView = null;
    target.mEmptyGraphView = null;
    target.mAddButton = null;
    target.mRefreshView = null;
    target.mListView = null;
    target.mEmptyAdapterView = null;

    // Detaching the listener releases the anonymous class's hold on target.
    view2131690595.setOnClickListener(null);
    view2131690595 = null;

    this.target = null;
  }
}
