/*
 * Connects the three buttons of the reminder view to TrackingRemindersViewFragment's skip, snooze
 * and record handlers, and undoes that link in unbind. The constructor runs on the UI thread with
 * the inflated view. unbind may run once, after which target is null.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class TrackingRemindersViewFragment_ViewBinding<T extends TrackingRemindersViewFragment> implements Unbinder
{
    protected T target;

    private View skipButton;
    private View snoozeButton;
    private View recordButton;

    @UiThread
    public TrackingRemindersViewFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent from source, naming the handler in its
        // message.
        skipButton = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_skip_bton, "method 'onSkipButtonClickAsked'");
        // DebouncingOnClickListener drops clicks arriving in quick succession, so a double tap
        // calls the handler once.
        skipButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSkipButtonClickAsked();
            }
        });
        snoozeButton = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_snooze_bton, "method 'onSnoozeButtonClickAsked'");
        snoozeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSnoozeButtonClickAsked();
            }
        });
        recordButton = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_record_bton, "method 'onRecordButtonClickAsked'");
        recordButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRecordButtonClickAsked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind is rejected, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Listeners are removed and the view references dropped, so the buttons no longer call
        // into the fragment after unbinding.
        skipButton.setOnClickListener(null);
        skipButton = null;

        snoozeButton.setOnClickListener(null);
        snoozeButton = null;

        recordButton.setOnClickListener(null);
        recordButton = null;

        target = null;
    }
}
