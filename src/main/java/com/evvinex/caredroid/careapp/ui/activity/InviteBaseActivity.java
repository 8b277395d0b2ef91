/*
 * Base activity for the invite screens: it creates a new beloved in the background and returns
 * that beloved's local person id to the caller. A subclass assigns a new CareTask to mCareTask and
 * then calls startCareTask. The task's doInBackground builds or loads the logged-in user's Person,
 * Contact and Dossier, then calls Beloveds.care. When a session exists it also runs a full sync.
 * onSuccess hides the progress dialog and calls onCareTaskDone, which records analytics and
 * finishes with the id. Across configuration changes the task is detached, retained and attached
 * again, so a running creation survives rotation.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;

public abstract class InviteBaseActivity extends BaseActivity {

    // ******************************************************************************************************************
    // Constants.
    // ******************************************************************************************************************

    public static final String EXTRA_PERSON_LOCAL_ID = Authorities.createExtraKey("newBelovedLocalId");
    private static final String TAG = InviteBaseActivity.class.getSimpleName();

    /**
     * Static, so every instance of this activity and its subclasses shares one lock around the
     * progress dialog field.
     */
    private static final Object sDialogLock = new Object();

    // ******************************************************************************************************************
    // Management.
    // ******************************************************************************************************************

    protected CareTask mCareTask = null;
    /**
     * Set only while a progress dialog is showing; hideProgress sets it back to null, so a second
     * dismiss does nothing.
     */
    private ProgressDialog mProgressDialog = null;

    // ******************************************************************************************************************
    // Lifecycle.
    // ******************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base class sets up with the invite theme already
        // chosen.
        CareDroidTheme.getInstance().applyInviteTheme();
        super.onCreate(savedInstanceState);

        // When not logged in, portrait is forced on screens up to normal size
        if (!SessionController.getInstance().hasSession() && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // The mask keeps only the screen size bits, so small and normal screens get portrait
            // while large and xlarge keep free rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Non-null only when onRetainCustomNonConfigurationInstance of the previous instance
        // returned a task, as after a rotation.
        mCareTask = (CareTask) getLastCustomNonConfigurationInstance();
        if (mCareTask != null) {
            mCareTask.attach(InviteBaseActivity.this);
            if (mCareTask.isDone()) {
                // The task ended while no activity was attached, so its stored parameters and id
                // are delivered now instead of through onSuccess.
                onCareTaskDone(mCareTask.getParameters(), mCareTask.getPersonLocalId());
            } else {
                // The old dialog was dismissed in the previous instance's onDestroy, so a task
                // that is still running needs a new dialog here.
                showProgress(R.string.message_create_new_beloved);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity instance and is dismissed before it goes away;
        // onCreate shows a new one if the task is still running.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        super.onRetainCustomNonConfigurationInstance();
        if (mCareTask != null) {
            // Detaching keeps the task from calling into this dying instance; the next instance
            // attaches itself in onCreate.
            mCareTask.detach();
        }
        return mCareTask;
    }

    // ******************************************************************************************************************
    // Actions.
    // ******************************************************************************************************************

    protected void startCareTask(Beloveds.CareParameters careParameters) {
        // Requires mCareTask to be set first, as every subclass caller does just before this call.
        // Without a network connection only a toast is shown and no task starts.
        if (NetworkController.getInstance().isConnected()) {
            showProgress(R.string.message_create_new_beloved);
            mCareTask.executeSerial(careParameters);
        } else {
            CareDroidToast.makeText(this, R.string.invite_beloved_error_network, CareDroidToast.Style.ALERT).show();
        }
    }

    protected void onCareTaskDone(Beloveds.CareParameters parameters, long personLocalId) {
        trackCareTaskDone(parameters);
        // On failure onSuccess passes 0L here, so callers receive 0 as the id and must treat it as
        // "nothing created".
        setResultAndFinish(personLocalId);
    }

    protected void trackCareTaskDone(Beloveds.CareParameters parameters) {
        switch (parameters.getType()) {
            case 1:
                Analytics.getInstance().trackFeature("Add beloved", "Contact");
                break;
            case 2:
                Analytics.getInstance().trackFeature("Add beloved", "Someone else");
                break;
            case 3:
                Analytics.getInstance().trackFeature("Add beloved", "Helper");
                break;
            default:
                break;
        }
    }

    protected void setResultAndFinish(long personLocalId) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PERSON_LOCAL_ID, personLocalId));
        finish();
    }

    private void showProgress(int messageResID) {
        new StringBuilder("showProgress(").append(getString(messageResID)).append(")");
        // The lock is shared with hideProgress. A dialog already in the field is replaced without
        // being dismissed.
        synchronized (sDialogLock) {
            mProgressDialog = new ProgressDialog(InviteBaseActivity.this);
            mProgressDialog.setMessage(getString(messageResID));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        synchronized (sDialogLock) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Holds a reference to the activity that can be detached and attached again. It keeps its
     * result in fields so that a newly attached activity can read it after completion.
     */
    protected static final class CareTask extends DetachableTask<InviteBaseActivity, Beloveds.CareParameters, Void, Boolean> {

        private Beloveds.CareParameters mParameters = null;
        /**
         * Stays 0L until Beloveds.care returns, so both failure and not-yet-done read as 0.
         */
        private long mPersonLocalId = 0L;

        protected CareTask(InviteBaseActivity activity) {
            super(activity);
        }

        @Override
        protected final Boolean doInBackground(Beloveds.CareParameters... params) {
            final long now = System.currentTimeMillis();
            boolean success = true;
            try {
                // Stored first, so getParameters works even when a later step throws.
                mParameters = params[0];
                // Init content
                final Content content = Content.getInstance();
                Person person = null;
                Contact contact = null;
                Dossier dossier = null;

                // Init person
                person = content.getDao(Person.class).queryBuilder().where()
                        .eq("id", SessionController.getInstance().getPersonId()).queryForFirst();

                // Fresh new person not yet persisted locally
                if (person == null) {
                    // First run for this session person: the Person, then its Contact and Dossier,
                    // are created and persisted in that order. The order matters because the
                    // contact and the dossier both need the person's local id.
                    person = Person.create(SessionController.getInstance().getPersonId());
                    content.getDao(Person.class).create(person);
                    // Init contact and use the on device caller information, if any
                    final String callerEmail = AccountServiceHelper.getAccountEmail(getActivity());
                    if (!TextUtils.isEmpty(callerEmail)) {
                        // The device account email is matched against a device contact. Without a
                        // match, a new contact keeps just the email as its home address. Without
                        // an account, the contact starts bare.
                        final ResourceContact resourceContact = ResourceContact.getContactFromEmail(getActivity(), callerEmail);
                        if (resourceContact != null) {
                            contact = ResourceContact.map(resourceContact);
                        } else {
                            // Fall back if no matching contact
                            contact = Contact.create(0L);
                            contact.setEmailAddressHome(callerEmail);
                        }
                    } else {
                        // Fall back if no account
                        contact = Contact.create(0L);
                    }
                    // Persist contact + set caller flag
                    contact.setPersonLocalId(person.getLocalId());
                    contact.setContactForPersonId(person.getId());
                    // The best name is copied from getCalledBy, so it is whatever the mapped or
                    // new contact provides.
                    contact.setBestName(contact.getCalledBy());
                    contact.setIsCareGiver(true);
                    contact.setIsAlreadySetup(true);
                    content.getDao(Contact.class).create(contact);
                    // Init dossier local
                    dossier = Dossier.create(person.getLocalId());
                    content.getDao(Dossier.class).create(dossier);
                } else {
                    // Load the existing contact and dossier
                    contact = content.getDao(Contact.class).queryBuilder().where()
                            .eq("person_local_id", person.getLocalId()).queryForFirst();
                    dossier = content.getDao(Dossier.class).queryBuilder().where()
                            .eq("person_local_id", person.getLocalId()).queryForFirst();
                    contact.setIsAlreadySetup(true);
                }
                person.setContact(contact);
                person.setDossier(dossier);

                // Care
                person.setIsBeloved(true);

                // Beloveds.care returns the local id that the activity later receives through
                // onCareTaskDone.
                mPersonLocalId = Beloveds.care(getActivity(), content, person, mParameters);
                if (SessionController.getInstance().hasSession()) {
                    final Context applicationContext = getActivity().getApplicationContext();
                    // Give a running sync some time
                    if (SyncService.isSyncing()) {
                        // Waits a fixed second when a sync is already running before starting its
                        // own full sync.
                        PlatformUtils.sleepQuietly(1000L);
                    }
                    // SYNC FULL WITH USER PREFETCH
                    final Session session = SessionController.getInstance().getSession();
                    final SyncParameters syncParameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH);
                    final SyncResult syncResult = new SyncResult();
                    new SyncHelperMain(applicationContext, session, syncParameters, syncResult).sync();
                } else {
                    // Keep the task running for at least 300 ms
                    final long stayAlive = 300L;
                    // Pads the work to at least 300 ms so the progress dialog does not just flash.
                    // Example: if the work took 120 ms, it sleeps 180 ms; if it took 350 ms, the
                    // difference is -50 and it does not sleep.
                    final long taskDuration = System.currentTimeMillis() - now;
                    final long sleepMoreChance = stayAlive - taskDuration;
                    if(sleepMoreChance > 0L){
                        PlatformUtils.sleepQuietly(sleepMoreChance);
                    }
                }
            } catch (Exception exception) {
                // Any exception turns into a false result, which onSuccess reports as id 0L, after
                // it is logged and sent as a bug report.
                success = false;
                Log.e(TAG, "Fatal error. Could not create new beloved.", exception);
                CareDroidBugReport.report(TAG, "Fatal error. Could not create new beloved.", exception);
            } finally {
                // Wake up the sync as a precaution if possible
                final InviteBaseActivity activity = getActivity();
                // Runs on success and on failure, but only when an activity is still attached and
                // a session exists.
                if (activity != null && SessionController.getInstance().hasSession()) {
                    SyncService.requestUserSync(activity.getApplicationContext());
                }
            }
            return success;
        }

        public final Beloveds.CareParameters getParameters() {
            return mParameters;
        }

        public final long getPersonLocalId() {
            return mPersonLocalId;
        }

        @Override
        protected final void onSuccess(Boolean result) {
            getActivity().hideProgress();
            if (result) {
                // Listeners of the beloved list are notified only when the creation succeeded.
                BelovedsAdapter.notifyBelovedsChanges(getActivity());
                getActivity().onCareTaskDone(mParameters, mPersonLocalId);
            } else {
                getActivity().onCareTaskDone(mParameters, 0L);
            }
        }

        @Override
        protected final void onCancelled(Boolean result) {
            getActivity().hideProgress();
            super.onCancelled(result);
        }
    }

    @Override
    public void onSessionLoginStarted() {
        // Nothing to be done here
    }

    @Override
    public void onSessionLoginFinished() {
        // Nothing to be done here
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
        // Nothing to be done here
    }

    @Override
    public void onSessionLogoutStarted() {
        // Nothing to be done here
    }

    @Override
    public void onSessionLogoutFinished() {
        // Nothing to be done here
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
        // Nothing to be done here
    }

    @Override
    protected void onSetupTheme(CareDroidTheme.Theme theme) {
        super.onSetupTheme(theme);
        // The theme's status bar color is set on the drawer with id content_drawer.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.content_drawer);
        drawerLayout.setStatusBarBackgroundColor(theme.statusBarColor);
    }
}
