/*
 * Looks up the fragment's views in an inflated layout, stores them in the fragment's fields, and
 * attaches four click listeners that call fragment handler methods. The constructor must run once
 * with the layout's root view before the fragment touches those fields. unbind undoes both steps:
 * it nulls the fragment fields, detaches every listener and drops the fragment reference. Calling
 * unbind a second time throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AdherenceReminderFragment_ViewBinding<T extends AdherenceReminderFragment>
        implements Unbinder {
    protected T target;
    /**
     * Clickable views are kept here only so unbind can detach their listeners; snooze and record
     * have no fragment field and exist only in these references.
     */
    private View subheadingView;
    private View takeAllView;
    private View snoozeView;
    private View recordView;
    
    @UiThread
    public AdherenceReminderFragment_ViewBinding(final T target, View view) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.module_adherence_reminder_toolbar, "field 'mToolbar'", Toolbar.class);
        // Subheading is looked up once and used both as the mSubheading field and as a click
        // target.
        View subheading = Utils.findRequiredView(view, R.id.module_adherence_reminder_subheading, "field 'mSubheading' and method 'onShowMissedDosesClicked'");
        target.mSubheading = Utils.castView(subheading, R.id.module_adherence_reminder_subheading, "field 'mSubheading'", TextView.class);
        this.subheadingView = subheading;
        subheading.setOnClickListener(new AdherenceReminderFragmentShowMissedDosesClickListener(this, target));
        target.mListView = Utils.findRequiredViewAsType(view, R.id.module_adherence_reminder_list, "field 'mListView'", ListView.class);
        target.mRecordButtonText = Utils.findRequiredViewAsType(view, R.id.adherence_reminder_record_bton_txt, "field 'mRecordButtonText'", TextView.class);
        target.mProgressView = Utils.findRequiredViewAsType(view, R.id.module_adherence_reminder_progress, "field 'mProgressView'", TextProgressView.class);
        target.mMaskLayout = Utils.findRequiredViewAsType(view, R.id.module_adherence_reminder_progress_mask, "field 'mMaskLayout'", FrameLayout.class);
        target.mProgressContainer = Utils.findRequiredViewAsType(view, R.id.module_adherence_reminder_progress_container, "field 'mProgressContainer'", RelativeLayout.class);
        View takeAll = Utils.findRequiredView(view, R.id.module_adherence_reminder_take_all_doses, "field 'mTakeAllButton' and method 'onTakeAllClicked'");
        target.mTakeAllButton = Utils.castView(takeAll, R.id.module_adherence_reminder_take_all_doses, "field 'mTakeAllButton'", FrameLayout.class);
        this.takeAllView = takeAll;
        takeAll.setOnClickListener(new AdherenceReminderFragmentTakeAllClickListener(this, target));
        View snooze = Utils.findRequiredView(view, R.id.module_adherence_reminder_snooze_bton, "method 'OnSnoozeClicked'");
        this.snoozeView = snooze;
        snooze.setOnClickListener(new AdherenceReminderFragmentSnoozeClickListener(this, target));
        View record = Utils.findRequiredView(view, R.id.module_adherence_reminder_record_bton, "method 'onRecordClicked'");
        this.recordView = record;
        record.setOnClickListener(new AdherenceReminderFragmentRecordClickListener(this, target));
    }
    
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Target is nulled as the last step below, so any repeat call is stopped here before it
        // dereferences the already-null view references.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mToolbar = null;
        target.mSubheading = null;
        target.mListView = null;
        target.mRecordButtonText = null;
        target.mProgressView = null;
        target.mMaskLayout = null;
        target.mProgressContainer = null;
        target.mTakeAllButton = null;
        // Removing the listeners breaks the link from the views to listener objects that hold the
        // fragment.
        this.subheadingView.setOnClickListener(null);
        this.subheadingView = null;
        this.takeAllView.setOnClickListener(null);
        this.takeAllView = null;
        this.snoozeView.setOnClickListener(null);
        this.snoozeView = null;
        this.recordView.setOnClickListener(null);
        this.recordView = null;
        this.target = null;
    }
}
