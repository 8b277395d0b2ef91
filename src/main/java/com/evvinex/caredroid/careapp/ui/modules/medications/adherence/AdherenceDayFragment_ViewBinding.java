/*
 * Binds the adherence day fragment's views from an inflated layout and wires the take-all control
 * to its click handler. The constructor looks up each required view by ID, assigns it to a
 * fragment field and attaches the listener. unbind reverses this: it nulls the fields and detaches
 * the listener. Construct this once per inflated view and call unbind at most once after that.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class AdherenceDayFragment_ViewBinding<T extends AdherenceDayFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can still detach the click listener after the fragment's own field has
   * been nulled.
   */
  private View viewTakeAllDoses;

  @UiThread
  public AdherenceDayFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is looked up once as a plain View and then cast, so one instance serves both the
    // field and the listener. A missing ID throws, and the quoted description appears in the
    // message.
    view = Utils.findRequiredView(source, R.id.module_adherence_day_take_all_doses, "field 'mTakeAllMissedDoses' and method 'onTakeAllMissedDosesClicked'");
    target.mTakeAllMissedDoses = Utils.castView(view, R.id.module_adherence_day_take_all_doses, "field 'mTakeAllMissedDoses'", FrameLayout.class);
    viewTakeAllDoses = view;
    view.setOnClickListener(new AdherenceDayFragmentTakeAllMissedDosesClickListener(this, target));
    target.mNoRemindersHint = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_no_reminders_hint, "field 'mNoRemindersHint'", SpannableTextView.class);
    target.mAdherenceDosesMissed = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_doses_missed, "field 'mAdherenceDosesMissed'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_events_list, "field 'mListView'", DelegateNonScrollEventListView.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_events_empty_state, "field 'mEmptyState'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_adherence_day_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first call clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTakeAllMissedDoses = null;
    target.mNoRemindersHint = null;
    target.mAdherenceDosesMissed = null;
    target.mListView = null;
    target.mEmptyState = null;
    target.mSwipeRefreshLayout = null;

    viewTakeAllDoses.setOnClickListener(null);
    viewTakeAllDoses = null;

    this.target = null;
  }
}
