/*
 * Entry screen for adding a beloved. It hosts InviteBelovedFragment and turns the fragment's
 * choices into care tasks: self care, a helper, or a contact picked through the resource picker.
 * Naming someone new is handed to InviteCareSomeoneActivity, and its non-zero result is passed on
 * to this activity's caller. A picked contact comes back as an Otto ResourcePickerEvent. The base
 * class finishes with the created local person id, and back finishes with 0.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.squareup.otto.Subscribe;

public class InviteBelovedActivity extends InviteBaseActivity implements InviteBelovedFragment.Callback {

    private static final String TAG = InviteBelovedActivity.class.getSimpleName();

    public static final int BELOVED_REQUEST_ID = Authorities.createRequestCode(TAG, "invite");

    private InviteBelovedFragment mBelovedFragment;

    public static Intent createOpenInviteBelovedIntent(final Context context) {
        return new Intent(context, InviteBelovedActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment under its tag, so a
        // second copy is not added.
        mBelovedFragment = (InviteBelovedFragment) fragmentManager.findFragmentByTag(InviteBelovedFragment.TAG);
        if (mBelovedFragment == null) {
            mBelovedFragment = InviteBelovedFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content_root, mBelovedFragment, InviteBelovedFragment.TAG)
                    .commit();
        }
        // Set on every create, because a recreated activity is a new object the fragment must call
        // back into.
        mBelovedFragment.setCallback(this);
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((mBelovedFragment != null) && mBelovedFragment.isAdded()) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mBelovedFragment);
            // Allows state loss because by onDestroy the activity state may already be saved, and
            // a plain commit would then throw.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onInviteSomeoneBelovedAsked() {
        startActivityForResult(
                InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(InviteBelovedActivity.this, false),
                InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or missing extra reads as 0L, the same value the base class sends on
        // cancel or failure.
        final long personLocalId = data == null ? 0L : data.getLongExtra(EXTRA_PERSON_LOCAL_ID, 0L);
        // Propagate care some one activity result
        if (requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE) {
            // Only a real id closes this screen too; on 0 the user stays here to choose again.
            if (personLocalId != 0L) {
                setResultAndFinish(personLocalId);
            }
        }
    }

    @Override
    protected boolean onInterceptBackPress() {
        // Back is consumed: it records a cancel and returns 0 instead of the default back
        // handling.
        Analytics.getInstance().trackFeature("Add beloved", "Cancel");
        setResultAndFinish(0L);
        return true;
    }

    @Override
    public void onCreateBelovedAsked(Contact contact) {
        final String contactForPersonId = contact.getContactForPersonId();
        // The logged in user's own contact means a self care invitation
        if (contactForPersonId.equals(SessionController.getInstance().getPersonId())) {
            // Ask for a name when none is known
            if (TextUtils.isEmpty(AccountServiceHelper.getAccountEmail(this))
                    && TextUtils.isEmpty(contact.getCalledBy())) {
                // Neither an account email nor a called-by name is available, so the name screen
                // opens in self care mode and its result comes back through onActivityResult.
                startActivityForResult(
                        InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(InviteBelovedActivity.this, true),
                        InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
            } else {
                final Beloveds.CareParameters parameters = new Beloveds.SelfCareParameters();
                // A new task bound to this activity is created for each start, as startCareTask
                // requires mCareTask to be set.
                mCareTask = new CareTask(this);
                startCareTask(parameters);
            }
        } else {
            final Beloveds.CareParameters parameters = new Beloveds.HelperCareParameters(contactForPersonId);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
    }

    @Override
    public void onInviteBelovedContactAsked(String title) {
        onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT,
                ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(title)).forEveryone().build());
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        final Resource resource = event.getResource();
        // Only processed events that carry a contact start a task; other resource types and
        // unprocessed events are ignored.
        if (event.isProcessed() && (resource != null) && (resource.getType() == Resource.Type.CONTACT)) {
            final Beloveds.CareParameters parameters = new Beloveds.ContactCareParameters((ResourceContact) resource);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
    }
}
