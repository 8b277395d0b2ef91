/*
 * Binds the refill reminder edit views into a fragment. The constructor finds each required view
 * by id, casts it into the fragment's fields and attaches click listeners, keeping the clickable
 * views so unbind can detach them. The constructor must run on the UI thread before the fragment
 * uses those fields, and unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.FilterImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class MedicationRefillRemindersEditFragment_ViewBinding<T extends MedicationRefillRemindersEditFragment>
        implements
            Unbinder {

    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    protected T target;

    /**
     * Clickable views are kept only so unbind can remove their listeners.
     */
    private View addButtonView;

    private View textContainerView;

    private View deleteIconView;

    @UiThread
    public MedicationRefillRemindersEditFragment_ViewBinding(final T target, View source) {

        this.target = target;

        View view;
        // findRequiredView throws an exception naming this field and method if the layout lacks
        // the id, so a layout change breaks binding at once rather than later.
        view = Utils.findRequiredView(source, R.id.refill_reminders_edit_button,
                "field 'mRefillReminderAddButton' and method 'refillReminderAddButtonClicked'");
        target.mRefillReminderAddButton = Utils.castView(view, R.id.refill_reminders_edit_button,
                "field 'mRefillReminderAddButton'", TextView.class);
        addButtonView = view;
        view.setOnClickListener(new MedicationRefillRemindersEditFragmentAddButtonClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.refill_reminder_edit_text_container,
                "field 'mRefillReminderTextContainer' and method 'refillReminderAddButtonClicked'");
        target.mRefillReminderTextContainer = Utils.castView(view, R.id.refill_reminder_edit_text_container,
                "field 'mRefillReminderTextContainer'", RelativeLayout.class);
        textContainerView = view;
        view.setOnClickListener(new MedicationRefillRemindersEditFragmentTextContainerClickListener(this, target));
        // The text view is bound as a field only and gets no click listener.
        target.mRefillReminderText = Utils.findRequiredViewAsType(source, R.id.refill_reminder_edit_text,
                "field 'mRefillReminderText'", SpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.refill_reminder_delete_icon,
                "field 'mRefillReminderDeleteIcon' and method 'deleteRefillReminderClicked'");
        target.mRefillReminderDeleteIcon = Utils
                .castView(view, R.id.refill_reminder_delete_icon, "field 'mRefillReminderDeleteIcon'",
                        FilterImageView.class);
        deleteIconView = view;
        view.setOnClickListener(new MedicationRefillRemindersEditFragmentDeleteIconClickListener(this, target));
    }

    @CallSuper
    @Override
    public void unbind() {

        // Because target is cleared last, a second unbind call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mRefillReminderAddButton = null;
        target.mRefillReminderTextContainer = null;
        target.mRefillReminderText = null;
        target.mRefillReminderDeleteIcon = null;
        // Listeners are removed before the views are dropped, so the views no longer hold
        // listeners that reference the fragment.
        addButtonView.setOnClickListener(null);
        addButtonView = null;
        textContainerView.setOnClickListener(null);
        textContainerView = null;
        deleteIconView.setOnClickListener(null);
        deleteIconView = null;
        this.target = null;
    }
}
