/*
 * Binds the calendar edit fragment's views to its fields and click handlers, on top of the base
 * edit-fragment binding. The constructor runs on the UI thread, binds the base views first, then
 * looks up each view by id; a missing view makes the lookup throw. Two views also get debounced
 * click listeners, and are kept in fields so unbind can remove them. unbind nulls every field this
 * class bound and clears both listeners, leaving the two kept views null.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;

public class CalendarEditFragment_ViewBinding<T extends CalendarEditFragment> extends BaseEditFragment_ViewBinding<T>
{
  /**
   * Kept only so unbind can detach the click listeners; the assigned view has no field on the
   * fragment at all.
   */
  private View cantRemindView;
  private View assignedView;

  @UiThread
  public CalendarEditFragment_ViewBinding(final T target, View source)
  {
    // The base binding runs first, before any field of this class is bound.
    super(target, source);

    // Each description string names the field in the exception thrown when the layout lacks that
    // id.
    target.mFromRow = Utils.findRequiredView(source, R.id.module_calendar_edit_from_row, "field 'mFromRow'");
    target.mStartDateBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_start_date, "field 'mStartDateBton'", Button.class);
    target.mStartTimeBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_start_time, "field 'mStartTimeBton'", Button.class);
    target.mToRow = Utils.findRequiredView(source, R.id.module_calendar_edit_to_row, "field 'mToRow'");
    target.mEndDateBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_date, "field 'mEndDateBton'", Button.class);
    target.mEndTimeBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_time, "field 'mEndTimeBton'", Button.class);
    target.mRruleBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_rrule, "field 'mRruleBton'", Button.class);
    target.mRruleNotAllowed = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_rrule_no_allowed_label, "field 'mRruleNotAllowed'", SpannableTextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_title, "field 'mTitle'", ClearEditText.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_location, "field 'mLocation'", AddressEditText.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_description, "field 'mDescription'", ClearEditText.class);
    target.mAssignViewText = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_assigned_text, "field 'mAssignViewText'", TextView.class);
    target.mAssignViewBeloved = Utils.findRequiredView(source, R.id.module_calendar_edit_assigned_beloved, "field 'mAssignViewBeloved'");

    // One lookup serves both the field and the click handler, so the description names both;
    // castView then checks the view is a Button.
    View view = Utils.findRequiredView(source, R.id.module_calendar_edit_alerts_cant_remind_bton, "field 'mCantRemindBton' and method 'onCantRemindButtonClicked'");
    target.mCantRemindBton = Utils.castView(view, R.id.module_calendar_edit_alerts_cant_remind_bton, "field 'mCantRemindBton'", Button.class);
    cantRemindView = view;
    // Repeated taps in quick succession are ignored, so a double tap runs the handler once.
    cantRemindView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onCantRemindButtonClicked(v);
      }
    });
    target.mWillAlertAssignText = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_assign, "field 'mWillAlertAssignText'", TextView.class);
    target.mBelovedsRoot = Utils.findRequiredView(source, R.id.module_calendar_edit_root_0, "field 'mBelovedsRoot'");
    target.mBelovedsSelector = Utils.findRequiredViewAsType(source, R.id.view_beloveds_selector, "field 'mBelovedsSelector'", SpinnerPatch.class);
    target.mAlertSpinner1 = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_1, "field 'mAlertSpinner1'", SpinnerPatch.class);
    target.mAlertSpinner2 = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_2, "field 'mAlertSpinner2'", SpinnerPatch.class);

    // Bound only for its click handler, which, unlike the one above, takes no view argument.
    view = Utils.findRequiredView(source, R.id.module_calendar_edit_assigned_view, "method 'onHelperDialogButtonClicked'");
    assignedView = view;
    assignedView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onHelperDialogButtonClicked();
      }
    });
  }

  @Override
  public void unbind()
  {
    // Read into a local before super.unbind(), so the fields below are cleared through it whatever
    // the base binding does to its own reference.
    CalendarEditFragment target = (CalendarEditFragment)this.target;

    super.unbind();

    target.mFromRow = null;
    target.mStartDateBton = null;
    target.mStartTimeBton = null;
    target.mToRow = null;
    target.mEndDateBton = null;
    target.mEndTimeBton = null;
    target.mRruleBton = null;
    target.mRruleNotAllowed = null;
    target.mTitle = null;
    target.mLocation = null;
    target.mDescription = null;
    target.mAssignViewText = null;
    target.mAssignViewBeloved = null;
    target.mCantRemindBton = null;
    target.mWillAlertAssignText = null;
    target.mBelovedsRoot = null;
    target.mBelovedsSelector = null;
    target.mAlertSpinner1 = null;
    target.mAlertSpinner2 = null;

    // Removing the listeners stops the views from calling back into the fragment after it is
    // unbound.
    cantRemindView.setOnClickListener(null);
    cantRemindView = null;
    assignedView.setOnClickListener(null);
    assignedView = null;
  }
}
