/*
 * Screen that asks for a first name and then creates a beloved from it. It hosts
 * InviteBelovedSomeoneFragment, built with the EXTRA_SELF_CARE flag from its intent. When the
 * fragment reports the name, a CareTask starts with self care parameters or someone care
 * parameters depending on that flag. The base class finishes with the new local person id, which
 * InviteBelovedActivity receives under REQUEST_CARE_SOMEONE. Back finishes with 0 so the caller
 * stays open.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedSomeoneFragment;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;

public class InviteCareSomeoneActivity extends InviteBaseActivity implements InviteBelovedSomeoneFragment.Callback {

    // ******************************************************************************************************************
    // Constants.
    // ******************************************************************************************************************

    public static final String TAG = InviteCareSomeoneActivity.class.getSimpleName();

    /**
     * Request code that InviteBelovedActivity uses both to start this screen and to recognise its
     * result.
     */
    public static final int REQUEST_CARE_SOMEONE = Authorities.createRequestCode(TAG, "addSomeone");

    public static final String EXTRA_SELF_CARE = Authorities.createExtraKey("selfCare");

    // ******************************************************************************************************************
    // Management.
    // ******************************************************************************************************************

    InviteBelovedSomeoneFragment mCareSomeoneFragment;

    // ******************************************************************************************************************
    // Class methods.
    // ******************************************************************************************************************

    public static Intent createOpenInviteCareSomeoneIntent(final Context context, final boolean selfCare) {
        // The extra is always written, so launches through this method always carry the self care
        // flag.
        return new Intent(context, InviteCareSomeoneActivity.class).putExtra(EXTRA_SELF_CARE, selfCare);
    }

    // ******************************************************************************************************************
    // Lifecycle.
    // ******************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mCareSomeoneFragment = (InviteBelovedSomeoneFragment) fragmentManager
                .findFragmentByTag(InviteBelovedSomeoneFragment.TAG);
        if (mCareSomeoneFragment == null) {
            // The flag is read with a false default only when the fragment is first created; a
            // restored fragment keeps its own state.
            mCareSomeoneFragment = InviteBelovedSomeoneFragment.newInstance(getIntent().getBooleanExtra(
                    EXTRA_SELF_CARE, false));
            fragmentManager
                    .beginTransaction()
                    .add(R.id.content_root, mCareSomeoneFragment, InviteBelovedSomeoneFragment.TAG)
                    .commit();
        }
        mCareSomeoneFragment.setCallback(this);
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the fragment with a state-loss-tolerant commit, since the activity state may
        // already be saved at this point.
        if ((mCareSomeoneFragment != null) && mCareSomeoneFragment.isAdded()) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mCareSomeoneFragment);
            ft.commitAllowingStateLoss();
        }
    }

    // ******************************************************************************************************************
    // Actions.
    // ******************************************************************************************************************

    @Override
    public void onWelcomeCareNewGetStartedAsked(final String personFirstName) {
        // Unlike onCreate, this reads the extras bundle directly with no null check, so it depends
        // on the intent built by createOpenInviteCareSomeoneIntent, which always adds the extra.
        final boolean selfCare = getIntent().getExtras().getBoolean(EXTRA_SELF_CARE);
        if (selfCare) {
            // Self care keeps the typed first name. For example, a self care launch with the name
            // "Ann" creates SelfCareParameters("Ann"), not someone care.
            final Beloveds.CareParameters parameters = new Beloveds.SelfCareParameters(personFirstName);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        } else {
            final Beloveds.CareParameters parameters = new Beloveds.SomeoneCareParameters(personFirstName, true);
            // A new task is created per start, because startCareTask runs whatever mCareTask
            // holds.
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
    }

    @Override
    protected boolean onInterceptBackPress() {
        // Returns 0, which InviteBelovedActivity.onActivityResult ignores, so the caller screen
        // stays open.
        setResultAndFinish(0L);
        return true;
    }
}
