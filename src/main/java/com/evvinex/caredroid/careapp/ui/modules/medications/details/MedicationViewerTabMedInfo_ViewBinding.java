/*
 * Binds the views of the medication info tab's layout onto fields of the tab object, and wires
 * three of them to click listeners that call back into the tab. The constructor looks up each view
 * under one source root and fails if an id is absent or has the wrong widget type. It then
 * attaches the refill, what-it's-for and personal-notes listeners. unbind must come after
 * construction and only once: it nulls the tab's fields, detaches the three listeners through
 * views the binding kept itself, and then forgets the tab.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Generic over T so that a subclass of the tab can be bound. The binding holds its tab in target
 * until unbind sets it to null, which is also how a second unbind is detected.
 */
public class MedicationViewerTabMedInfo_ViewBinding<T extends MedicationViewerTabMedInfo> implements Unbinder {
  protected T target;

  /**
   * Kept here rather than read back from the tab, because unbind nulls the tab's fields before it
   * detaches the listeners; the same holds for the two fields below.
   */
  private View personalNotesEmptyStateView;

  private View whatItsForEmptyStateView;

  private View orderRefillBtnRootView;

  /**
   * Marked for the main thread, since it touches views and sets click listeners. source must be
   * the inflated root holding every id below; a missing id throws IllegalStateException naming the
   * quoted field, and construction stops part way with earlier fields already set.
   */
  @UiThread
  public MedicationViewerTabMedInfo_ViewBinding(T target, View source) {
    this.target = target;

    // Reused for the three clickable views, each of which is stored on the tab, kept in this
    // binding and given a listener.
    View view;
    // Each typed lookup also checks the found view against the given class, so a layout with a
    // different widget under one of these ids fails here rather than at a later cast.
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_detail_med_info_scroll_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mInstructions = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_instructions, "field 'mInstructions'", TextView.class);
    target.mInstructionsSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_instructions_section, "field 'mInstructionsSection'", LinearLayout.class);
    target.mMedScheduleTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_med_schedule_title, "field 'mMedScheduleTitle'", TextView.class);
    target.mStartedEndedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_started_ended_on, "field 'mStartedEndedOn'", TextView.class);
    target.mWhatItsForTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for_title, "field 'mWhatItsForTitle'", TextView.class);
    target.mWhatItsFor = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for, "field 'mWhatItsFor'", TextView.class);
    target.mWhatItsForSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for_section, "field 'mWhatItsForSection'", LinearLayout.class);
    target.mPersonalNotesTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes_title, "field 'mPersonalNotesTitle'", TextView.class);
    target.mPersonalNotes = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes, "field 'mPersonalNotes'", TextView.class);
    target.mPersonalNotesSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes_section, "field 'mPersonalNotesSection'", LinearLayout.class);
    target.mFragmentAnchor = Utils.findRequiredViewAsType(source, R.id.fragment_anchor, "field 'mFragmentAnchor'", FrameLayout.class);
    target.mManagedByCzTxt = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_managed_by_cz, "field 'mManagedByCzTxt'", TextView.class);
    target.mMedScheduleSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_med_schedule_section, "field 'mMedScheduleSection'", LinearLayout.class);
    target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_created_on, "field 'mCreatedOn'", TextView.class);
    target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_edited_on, "field 'mEditedOn'", TextView.class);
    target.mHistoryTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_title, "field 'mHistoryTitle'", TextView.class);
    target.mHistoryStartedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_started_on, "field 'mHistoryStartedOn'", TextView.class);
    target.mHistoryEndedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_ended_on, "field 'mHistoryEndedOn'", TextView.class);
    target.mHistorySection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_section, "field 'mHistorySection'", LinearLayout.class);
    target.mInstructionsLabeledTitle = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_instructions_labeled_title, "field 'mInstructionsLabeledTitle'", TextView.class);
    target.mLabeledInstructions = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_labeled_instructions, "field 'mLabeledInstructions'", TextView.class);
    target.mInstructionsLabeledSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_instructions_labeled_section, "field 'mInstructionsLabeledSection'", LinearLayout.class);
    // Looked up as a plain View, since only its click matters; its listener calls
    // onRefillClickAsked, which takes no arguments.
    view = Utils.findRequiredView(source, R.id.order_refill_button_root, "field 'mOrderRefillBtnRoot' and method 'onRefillClickAsked'");
    target.mOrderRefillBtnRoot = view;
    orderRefillBtnRootView = view;
    // The listener holds the tab, so this view keeps the tab reachable until unbind removes the
    // listener.
    view.setOnClickListener(new MedicationViewerTabMedInfoRefillClickListener(this, target));
    // The inner button is bound as a field only and gets no listener here.
    target.mOrderRefillBtn = Utils.findRequiredViewAsType(source, R.id.order_refill_button, "field 'mOrderRefillBtn'", Button.class);
    target.mInactivationReason = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_inactivation_reason, "field 'mInactivationReason'", TextView.class);
    // These two sections are bound as plain Views without a type check, unlike the text and layout
    // fields around them.
    target.mInactivationReasonSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_inactivation_reason_section, "field 'mInactivationReasonSection'");
    target.mAllergicOrIneffectiveSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_allergic_or_ineffective_section, "field 'mAllergicOrIneffectiveSection'");
    target.mAllergic = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_allergic_title, "field 'mAllergic'", TextView.class);
    target.mIneffective = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_ineffective_title, "field 'mIneffective'", TextView.class);
    // Both empty-state views share onTapToEditClicked; each gets its own listener class, and both
    // pass the tapped view to it.
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_what_its_for_empty, "field 'mWhatItsForEmptyState' and method 'onTapToEditClicked'");
    target.mWhatItsForEmptyState = view;
    whatItsForEmptyStateView = view;
    view.setOnClickListener(new MedicationViewerTabMedInfoWhatItsForClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_personal_notes_empty, "field 'mPersonalNotesEmptyState' and method 'onTapToEditClicked'");
    target.mPersonalNotesEmptyState = view;
    personalNotesEmptyStateView = view;
    view.setOnClickListener(new MedicationViewerTabMedInfoPersonalNotesClickListener(this, target));
  }

  /**
   * Must run once, after the constructor. Per CallSuper, a subclass that overrides it must call
   * this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: a second call finds it null and throws, instead of failing
    // later on the already cleared listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every view field keeps the tab from holding the view hierarchy after unbind; code
    // in the tab must expect these fields to be null from then on.
    target.mScrollRoot = null;
    target.mInstructions = null;
    target.mInstructionsSection = null;
    target.mMedScheduleTitle = null;
    target.mStartedEndedOn = null;
    target.mWhatItsForTitle = null;
    target.mWhatItsFor = null;
    target.mWhatItsForSection = null;
    target.mPersonalNotesTitle = null;
    target.mPersonalNotes = null;
    target.mPersonalNotesSection = null;
    target.mFragmentAnchor = null;
    target.mManagedByCzTxt = null;
    target.mMedScheduleSection = null;
    target.mCreatedOn = null;
    target.mEditedOn = null;
    target.mHistoryTitle = null;
    target.mHistoryStartedOn = null;
    target.mHistoryEndedOn = null;
    target.mHistorySection = null;
    target.mInstructionsLabeledTitle = null;
    target.mLabeledInstructions = null;
    target.mInstructionsLabeledSection = null;
    target.mOrderRefillBtnRoot = null;
    target.mOrderRefillBtn = null;
    target.mInactivationReason = null;
    target.mInactivationReasonSection = null;
    target.mAllergicOrIneffectiveSection = null;
    target.mAllergic = null;
    target.mIneffective = null;
    target.mWhatItsForEmptyState = null;
    target.mPersonalNotesEmptyState = null;

    // Removing the listeners drops the views' references to the tab through the listener objects.
    // This uses the binding's own copies because the tab's fields were nulled above.
    orderRefillBtnRootView.setOnClickListener(null);
    orderRefillBtnRootView = null;
    whatItsForEmptyStateView.setOnClickListener(null);
    whatItsForEmptyStateView = null;
    personalNotesEmptyStateView.setOnClickListener(null);
    personalNotesEmptyStateView = null;

    // Cleared last, so the guard at the top rejects any later call.
    this.target = null;
  }
}
