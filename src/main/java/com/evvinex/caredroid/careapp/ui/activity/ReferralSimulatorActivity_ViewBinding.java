/*
 * Binds ReferralSimulatorActivity's six text fields and its save button by id without a base
 * binding class, and unbind reverses each step. The save view is kept in a field so that unbind
 * can detach the click listener set here.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class ReferralSimulatorActivity_ViewBinding<T extends ReferralSimulatorActivity> implements Unbinder {
    protected T target;

    private View saveAndQuitView;

    @UiThread
    public ReferralSimulatorActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup is required, so a missing id or a wrong view type makes ButterKnife throw
        // with the field named in its message.
        target.mReferral = Utils.findRequiredViewAsType(source, R.id.referral_simulator_referral, "field 'mReferral'",
                ClearEditText.class);
        target.mCohort = Utils.findRequiredViewAsType(source, R.id.referral_simulator_cohort, "field 'mCohort'",
                ClearEditText.class);
        target.mTrackingCode = Utils.findRequiredViewAsType(source, R.id.referral_simulator_tracking_code, "field 'mTrackingCode'",
                ClearEditText.class);
        target.mSource = Utils.findRequiredViewAsType(source, R.id.referral_simulator_source, "field 'mSource'",
                ClearEditText.class);
        target.mMedium = Utils.findRequiredViewAsType(source, R.id.referral_simulator_medium, "field 'mMedium'",
                ClearEditText.class);
        target.mCampaign = Utils.findRequiredViewAsType(source, R.id.referral_simulator_campaign, "field 'mCampaign'",
                ClearEditText.class);
        view = Utils.findRequiredView(source, R.id.referral_simulator_save_and_quit, "method 'onSaveAndQuitButtonClicked'");
        saveAndQuitView = view;
        // The listener is given the target directly, so each accepted click calls
        // onSaveAndQuitButtonClicked on the activity.
        view.setOnClickListener(new ReferralSimulatorActivitySaveAndQuitButtonClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call lands here and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mReferral = null;
        target.mCohort = null;
        target.mTrackingCode = null;
        target.mSource = null;
        target.mMedium = null;
        target.mCampaign = null;

        // Detaching the listener stops clicks from reaching the activity after unbind.
        saveAndQuitView.setOnClickListener(null);
        saveAndQuitView = null;

        this.target = null;
    }
}
