/*
 * Lets a user type referral attribution values and store them. It extends the plain Activity, so
 * it inflates and binds its own layout. The save button handler copies the six trimmed text fields
 * into the ReferralController instance and then closes the screen.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class ReferralSimulatorActivity extends Activity {

    private static final String TAG = ReferralSimulatorActivity.class.getSimpleName();

    @BindView(R.id.referral_simulator_referral)
    ClearEditText mReferral;

    @BindView(R.id.referral_simulator_cohort)
    ClearEditText mCohort;

    @BindView(R.id.referral_simulator_tracking_code)
    ClearEditText mTrackingCode;

    @BindView(R.id.referral_simulator_source)
    ClearEditText mSource;

    @BindView(R.id.referral_simulator_medium)
    ClearEditText mMedium;

    @BindView(R.id.referral_simulator_campaign)
    ClearEditText mCampaign;

    /**
     * Returns an explicit intent with no extras.
     */
    public static Intent createOpenReferralSimulatorIntent(Context from, Activity to) {
        return new Intent(from, ReferralSimulatorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_simulator);
        // Binding must follow setContentView so the ids can be found in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.referral_simulator_save_and_quit)
    public void onSaveAndQuitButtonClicked() {
        onHandleSaveProperties();
    }

    /**
     * All six values are written in turn, empty or not, and only then does the activity finish.
     */
    private void onHandleSaveProperties() {
        ReferralController referralController = ReferralController.getInstance(this);
        referralController.setReferral(mReferral.getTrimmedText());
        referralController.setCohort(mCohort.getTrimmedText());
        referralController.setTrackingCode(mTrackingCode.getTrimmedText());
        referralController.setSource(mSource.getTrimmedText());
        referralController.setMedium(mMedium.getTrimmedText());
        referralController.setCampaign(mCampaign.getTrimmedText());
        this.finish();
    }
}
