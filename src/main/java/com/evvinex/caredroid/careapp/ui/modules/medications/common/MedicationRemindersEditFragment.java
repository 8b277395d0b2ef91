/*
 * Lets the user edit a medication's reminder times by keeping a cache that maps each reminder to a
 * State, then writing those states back onto the medication model. fillCache builds the cache and
 * sets mMedication, taking the medication from a parent fragment that implements Callbacks or,
 * failing that, loading it by row id from the fragment uri. ensureAction uses mMedication to
 * decide whether an action is allowed. It can also set mOverrideRemindersDialogShown by showing
 * the pharmacy dialog, and resolveRemindersModifications later reads that flag to tag analytics
 * events. Until fillCache has found a medication, every action is refused.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import java.sql.SQLException;
import java.util.Map;

/**
 * Handle edition of reminder time for medications
 */
public class MedicationRemindersEditFragment extends BaseRemindersEditFragment<Medication, MedicationReminder, MedicationReminderEdit> {
    /*-********************************-*/
    /*-         Members                -*/
    /*-********************************-*/
    public static final String TAG = MedicationRemindersEditFragment.class.getCanonicalName();

    /**
     * Flag set to {@code true} after the user has been warned about pharmacy reminders.
     */
    private boolean mOverrideRemindersDialogShown;

    /**
     * Currently displayed medication.
     */
    private Medication mMedication;

    /**
     * Unique interface so that a client can provide his data without the fragment to perform
     * a new request to content provider.
     */
    private Callbacks mCallbacks = Callbacks.FALLBACK;

    /***
     * Callbacks that the parent fragment may implement to provide its data.
     */
    public interface Callbacks {
        /**
         * Returning null makes fillCache load the medication itself; this stays in use unless
         * onCreate finds a parent fragment implementing Callbacks.
         */
        public static final Callbacks FALLBACK = new Callbacks() {
            @Override
            public Medication getMedication() {
                return null;
            }
        };

        /**
         * Allow client to provide current and edited {@link com.evvinex.caredroid.careapp.model.Medication} instead of
         * forcing the edit fragment to reload them using a {@code ContentProvider}.
         *
         * @return {@link com.evvinex.caredroid.careapp.model.Medication}.
         */
        public Medication getMedication();
    }

    /**
     * Factory method.
     *
     * @param uri {@link com.evvinex.caredroid.careapp.model.Medication} uri from its containing {@code Activity}.
     * @return {@link com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment} that will display the ui for editing remind intents.
     */
    public static MedicationRemindersEditFragment newInstance(final Uri uri) {
        // The uri given here is read back through getUri() in fillCache when no parent supplies
        // the medication.
        final MedicationRemindersEditFragment fragment = setupInstance(new MedicationRemindersEditFragment(), uri);

        // Retain instance across configuration changes
        fragment.setRetainInstance(true);

        return fragment;
    }

    /*-***********************************-*/
    /*-         Life cycle                -*/
    /*-***********************************-*/
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the parent fragment is checked, so a hosting activity that implements Callbacks is
        // not picked up.
        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    /*-******************************************-*/
    /*-         Implemented methods              -*/
    /*-******************************************-*/
    @Override
    protected MedicationReminderEdit createCache() {
        return new MedicationReminderEdit();
    }

    @Override
    protected void fillCache(final MedicationReminderEdit cache) throws SQLException {
        final MedicationDao dao = (MedicationDao) content().getDao(Medication.class);
        // Because the cache is emptied first, the isReminderExists check below only sees reminders
        // put earlier in this same loop.
        cache.clear();

        // Retrieve medication
        if (mCallbacks.getMedication() == null) {
            // getMedication() is called twice on the parent path, once for the null test and once
            // to assign, so both calls should return the same object.
            mMedication = OrmLiteUtils.findByRowId(dao, ModuleUri.getEntityId(getUri()));
        } else {
            mMedication = mCallbacks.getMedication();
        }

        // With no medication the cache stays empty and mMedication is null, which makes
        // ensureAction refuse every action.
        if (mMedication == null) {
            return;
        }

        for (final MedicationReminder reminder : mMedication.getReminders()) {
            // If there is no sign of that reminder in cache, we record it as unmodified
            if (!isReminderExists(cache, reminder)) {
                // UNCHANGED entries fall to the default branch in resolveRemindersModifications,
                // so only the user's later edits produce writes.
                cache.put(reminder, new State(State.Operation.UNCHANGED));
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected int resolveColorFromAction(final Context context,
                                         final MedicationReminderEdit cache,
                                         final Action Action) {
        // Zero is returned only for an available action outside the four listed cases.
        int color = 0;

        // Passing false keeps color resolution silent. For a pharmacy-locked medication whose
        // prompt has not been shown, the prompt branch is skipped and the else branch gives 0, so
        // the action is colored as available even though a tap will first show the dialog.
        final boolean isActionAvailable = ensureAction(cache, Action, false);

        if (isActionAvailable) {
            switch (Action) {
                case CREATE_TIME:
                    color = CareDroidTheme.getInstance().getAccentColor();
                    break;
                case EDIT_TIME:
                case REMOVE_TIME:
                case EDIT_FREQUENCY:
                    color = CareDroidTheme.getInstance().getPrimaryColor();
                    break;

                default:
                    break;
            }
        } else {
            // getColor(int) is the deprecated Resources call, which is why the method carries the
            // suppression.
            color = context.getResources().getColor(R.color.grey_500);
        }

        return color;
    }

    @Override
    protected boolean ensureAction(final MedicationReminderEdit cache, final Action action) {
        // This is the user-triggered path, so it passes true to allow the toast and the pharmacy
        // dialog.
        return ensureAction(cache, action, true);
    }

    @Override
    protected MedicationReminder createReminder() {
        return MedicationReminder.create();
    }

    @Override
    public boolean resolveRemindersModifications(final Medication model, final boolean doResolveConflicts) throws Exception {
        boolean modificationsMade = false;

        // Without a loader the model is left untouched and false is returned.
        if (mRemindersLoader != null) {
            final MedicationReminderEdit cache = mRemindersLoader.getEditCache();

            // An empty cache means fillCache found no medication and nothing was edited, so there
            // is nothing to write.
            if (cache.isEmpty()) {
                return false;
            }

            if (doResolveConflicts) {
                cache.consolidate();
            }

            // Perform new schedule modifications
            final MedicationDao dao;
            MedicationReminder reminder;
            MedicationReminder transform;
            State state;

            dao = (MedicationDao) Content.getInstance().getSyncableDao(Medication.class, false);

            // This flag change reaches the database only through the createOrUpdate below, which
            // runs only when some entry changed the model.
            if (model.isLockedByPharmacy()) {
                model.setShowMedRemindersPrompt(false);
            }

            final MedicationReminderList reminders = model.getReminders();

            for (final Map.Entry<MedicationReminder, State> entry : cache.entrySet()) {
                reminder = entry.getKey();
                state = entry.getValue();

                switch (state.getOperation()) {
                    case UPDATED:
                        // The cached reminder carries the new values, and they are copied onto the
                        // model's reminder with the same id. If the id is missing, the exception
                        // stops the loop before createOrUpdate, so nothing is saved even though
                        // earlier entries already changed the model in memory.
                        transform = reminders.getById(reminder.getId());

                        if (transform == null) {
                            throw new Exception("Unable to find a reminder associated with the specified id");
                        }

                        transform.setEdition(new State(State.Operation.UPDATED));
                        transform.setRemindAt(reminder.getRemindAt());
                        transform.setRRule(reminder.getRRule());
                        model.setRemindersLinkChanged(true);
                        Analytics.getInstance().trackModuleEvent("Item edited", "Medication reminder");

                        modificationsMade = true;

                        // The flag is true only after showOverrideRemindersDialog ran, so these
                        // events mark edits made on a pharmacy-locked medication after the
                        // warning.
                        if (mOverrideRemindersDialogShown) {
                            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                                    .featureUsed("Med reminder override")
                                    .action("Edit").build());
                        }
                        break;
                    case CREATED:
                        // The cached reminder object itself is added to the model's list, stamped
                        // with the model's person and the current UTC time.
                        reminder.setEdition(new State(State.Operation.CREATED));
                        reminder.setPersonId(model.getPersonId());
                        reminder.setCreatedAt(TimeUtils.nowUtcString());

                        reminders.add(reminder);

                        model.setRemindersLinkChanged(true);
                        Analytics.getInstance().trackModuleEvent("Item added", "Medication reminder");

                        modificationsMade = true;

                        if (mOverrideRemindersDialogShown) {
                            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                                    .featureUsed("Med reminder override")
                                    .action("Add").build());
                        }
                        break;
                    case DELETED:
                        // The model's reminder is marked DELETED and kept in the list rather than
                        // removed, so the deletion can be carried through the save.
                        reminder = reminders.getById(reminder.getId());

                        if (reminder == null) {
                            throw new Exception("Unable to find a reminder associated with the specified id");
                        }

                        reminder.setEdition(new State(State.Operation.DELETED));
                        model.setRemindersLinkChanged(true);
                        Analytics.getInstance().trackModuleEvent("Item removed", "Medication reminder");

                        modificationsMade = true;

                        if (mOverrideRemindersDialogShown) {
                            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                                    .featureUsed("Med reminder override")
                                    .action("Delete").build());
                        }
                        break;
                    // UNCHANGED entries from fillCache land here.
                    default:
                        // Ignore
                        break;
                }
            }

            if (modificationsMade) {
                // A single write after the loop saves every entry's change together.
                dao.createOrUpdate(model);
            }
        }

        return modificationsMade;
    }

    /*-********************************-*/
    /*-         Local                  -*/
    /*-********************************-*/

    /**
     * Make sure that the parameter action is perform-able.
     *
     * @param cache Actual cache.
     * @param action Intended action to make.
     * @param checkPrompt True, in order to show the pharmacy prompt and error toasts when needed
     * @return True, if action can be performed, false otherwise.
     */
    private boolean ensureAction(final MedicationReminderEdit cache, final Action action, final boolean checkPrompt) {
        // errorMessage holds 0 when the action is allowed, -1 when the pharmacy dialog was shown
        // instead, and otherwise a string resource for the alert toast.
        int errorMessage = R.string.module_medication_reminder_edit_change_not_sync;
        boolean result = false;

        // A null medication yields false with no toast, even when checkPrompt is true.
        if (mMedication != null) {

            // Checks run in order and the first failure wins. For example, an inactive medication
            // with no network shows only the not-active message.
            if (!mMedication.isReallyActive()) {
                errorMessage = R.string.module_medication_reminder_edit_change_not_active;
            } else if (!UiUtils.allowNetworkEdition()) {
                errorMessage = R.string.module_medication_reminder_edit_change_not_network;
            } else if (TextUtils.isEmpty(mMedication.getId()) || mMedication.isDirty()) {
                errorMessage = R.string.module_medication_reminder_edit_change_not_sync;
            } else if (checkPrompt && mMedication.mLockedByPharmacy && mMedication.mShowMedRemindersPrompt && !mOverrideRemindersDialogShown) {

                // Special case, display the override dialog
                showOverrideRemindersDialog();
                // The action is refused this time without a toast. Because the dialog sets the
                // flag, the user's next attempt falls through to the else branch and is allowed.
                errorMessage = -1;

            } else {
                errorMessage = 0;
            }

            // Resolve availability of action and display an error toast if action is not available
            if (errorMessage == 0) {
                result = true;
            }

            // The toast appears only on the user-triggered path and only for a real error
            // resource.
            if (checkPrompt && errorMessage != 0 && errorMessage != -1) {
                CareDroidToast.showTextResource(getActivity(), errorMessage, CareDroidToast.Style.ALERT);
            }
        }

        return result;
    }

    /**
     * Displays a dialog warning the user that the reminders of a pharmacy-locked medication are being overridden.
     */
    private void showOverrideRemindersDialog() {
        // The flag is set before the dialog appears, so cancelling the dialog also counts as
        // shown. Nothing in this class resets the flag, and the retained instance keeps it across
        // configuration changes.
        mOverrideRemindersDialogShown = true;

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.module_medication_reminder_edit_pharmacy_override_message)
                .setCancelable(true)
                .setPositiveButton(
                        R.string.module_medication_reminder_edit_pharmacy_override_bton,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The positive button only closes the dialog; acceptance is not
                                // recorded separately from cancelling.
                                dialog.dismiss();
                            }
                        }

                ).show();
    }
}
