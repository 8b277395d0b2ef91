/*
 * Shows and edits the single refill-reminder calendar event of a medication that the parent
 * fragment supplies through Callbacks. refreshView starts an asynchronous loader query for the
 * linked event, and the result comes back in onRestoreEvent. It is stored in the shared
 * RefillReminderEdit helper, and then the UI is redrawn. Dialog edits and delete clicks change the
 * helper's pending Operation (mState). resolveRefillReminderModification is what writes that
 * pending change through the syncable DAOs, records analytics and resets the state to UNCHANGED.
 * Every change first passes ensureEdition, which may show a toast or a one-time pharmacy override
 * dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.LocalLink;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State.Operation;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.FilterImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

/**
 * Receives the values chosen in RefillReminderEditDialog through
 * ReminderSetListener.onDoneClicked.
 */
public class MedicationRefillRemindersEditFragment extends BaseFragment
        implements RefillReminderEditDialog.ReminderSetListener {

    public static final String TAG = MedicationRefillRemindersEditFragment.class.getSimpleName();

    /**
     * Tag used to find and replace an earlier refill reminder dialog in the child fragment
     * manager.
     */
    private static final String TAG_REFILL_REMINDER_DIALOG = Authorities.keyName(TAG, "refillReminderDialog");

    /**
     * Used both when starting the event query in refreshView and to pick this fragment's results
     * out of RestoreContentEvent, which may carry other loaders' results.
     */
    private static final int REFILL_REMINDER_LOADER_ID = Authorities.loaderId(TAG, "refillReminder.loader.id");

    //region Fields
    private Callbacks mCallbacks = Callbacks.FALLBACK;

    /**
     * Set the first time the pharmacy override dialog is shown and never cleared here, so the
     * dialog appears at most once per fragment instance. It also decides whether the override
     * analytics event is sent.
     */
    private boolean mOverrideDialogShown;

    @BindView(R.id.refill_reminders_edit_button)
    TextView mRefillReminderAddButton;
    @BindView(R.id.refill_reminder_delete_icon)
    FilterImageView mRefillReminderDeleteIcon;
    @BindView(R.id.refill_reminder_edit_text_container)
    RelativeLayout mRefillReminderTextContainer;
    @BindView(R.id.refill_reminder_edit_text)
    SpannableTextView mRefillReminderText;

    /**
     * Holds the medication, the loaded calendar event and the pending Operation shared by every
     * method below.
     */
    private RefillReminderEdit mRefillReminderEdit;
    //endregion

    //region Creation
    public static MedicationRefillRemindersEditFragment newInstance(Uri uri) {
        // setupInstance is expected to put the module Uri into the fragment's arguments.
        MedicationRefillRemindersEditFragment fragment = setupInstance(new MedicationRefillRemindersEditFragment(), uri);
        // Retaining the instance keeps the pending edit state and mOverrideDialogShown across
        // configuration changes such as rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    //endregion

    //region Dialog management
    private boolean ensureEdition(RefillReminderEdit refillReminderEdit) {
        // Returns false when no medication is set yet. When editing is blocked, the toast gives
        // the first failing reason in this order: inactive medication, no network edit allowed,
        // medication not synced, otherwise a generic message.
        boolean allowed = false;
        if (refillReminderEdit.getMedication() != null) {
            allowed = refillReminderEdit.isEditionAllowed();
            if (!allowed) {
                int resId = R.string.module_medication_reminder_edit_change_not_allowed;
                if (!refillReminderEdit.isMedicationActive()) {
                    resId = R.string.module_medication_reminder_edit_change_not_active;
                } else if (!UiUtils.allowNetworkEdition()) {
                    resId = R.string.module_medication_reminder_edit_change_not_network;
                } else if (!refillReminderEdit.isMedicationSynced()) {
                    resId = R.string.module_medication_reminder_edit_change_not_sync;
                }
                CareDroidToast.showTextResource(getContext(), resId, CareDroidToast.Style.ALERT);
            }

            // Reached only with a non-null medication, because of the check above.
            Medication medication = refillReminderEdit.getMedication();

            // Show override dialog if required
            if (allowed && medication.mLockedByPharmacy && medication.mShowRefillReminderPrompt && !mOverrideDialogShown) {
                // Returning false here means the first tap on a pharmacy-locked medication only
                // shows the notice. The user must tap again, and that second tap passes because
                // mOverrideDialogShown is now true.
                showOverrideDialog();
                allowed = false;
            }
        }
        return allowed;
    }

    private void showOverrideDialog() {
        // The flag is set before showing so that any later ensureEdition call skips the override
        // branch, even if the dialog is still open.
        mOverrideDialogShown = true;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.module_medication_refill_reminder_edit_pharmacy_override_message)
                .setCancelable(true)
                .setPositiveButton(R.string.module_medication_refill_reminder_edit_pharmacy_override_bton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed instead of the activity, so the helper held by this
        // retained fragment does not keep a reference to an activity that may be recreated.
        Context context = getActivity().getApplicationContext();
        mRefillReminderEdit = new RefillReminderEdit(context);

        // Register callback
        if (getParentFragment() instanceof Callbacks) {
            // Without a parent that implements Callbacks, FALLBACK stays in place, getMedication
            // returns null and refreshView does nothing.
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refill_reminders;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's refresh may come before this view exists (it adds this fragment
        // asynchronously), so the view takes the medication once it is there.
        refreshView();
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    /**
     * Does nothing until the view exists and a medication is available. With a linked event id it
     * queries the event asynchronously; otherwise it redraws straight from the current edit state.
     */
    public void refreshView() {
        if (ensureView()) {
            Medication medication = mCallbacks.getMedication();
            if (medication != null) {
                mRefillReminderEdit.setMedication(medication);
                // An empty id means the medication has no server-side refill reminder link, so
                // there is nothing to load.
                final String refillReminderLinkId = medication.getLinks().mRefillReminderCalenderEventId;
                if (!TextUtils.isEmpty(refillReminderLinkId)) {
                    try {
                        CalendarEventDao dao = Content.getInstance().getDao(CalendarEvent.class);

                        // Do query
                        QueryBuilder<CalendarEvent, Long> queryBuilder = dao.queryBuilder();
                        // Matches the event by its id, skipping soft-deleted rows, which
                        // resolveRefillReminderModification creates on delete.
                        Where<CalendarEvent, Long> where = queryBuilder.where().eq("id", refillReminderLinkId).and().eq("is_deleted",
                                false);

                        // Query for foreignLink if not null or empty
                        LocalLink localLink = medication.getLocalLinks().getRefillReminderLink();
                        // Also matches by the foreign link id that
                        // resolveRefillReminderModification stores on both the event and the
                        // medication's local link. This finds an event that was written locally
                        // but whose server id is not known yet.
                        if (localLink != null && !TextUtils.isEmpty(localLink.getForeignLink())) {
                            final String foreignLink = localLink.getForeignLink();
                            where.or().eq("foreign_link_id", foreignLink).and().eq("is_deleted", false);
                        }
                        // The result is not returned here. It arrives later as a
                        // RestoreContentEvent carrying this loader id, handled in onRestoreEvent.
                        content().getEdit().load(REFILL_REMINDER_LOADER_ID, CalendarEvent.class, queryBuilder, null);
                    } catch (Exception exception) {
                        // On a query failure the error is reported and the UI is left as it was.
                        CareDroidBugReport.reportWithException(TAG, "Failed to query refill reminder", exception);
                    }
                } else {
                    updateRefillReminderUi();
                }
            }
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        final long loaderId = event.getLoaderId();
        final BaseCachedModel content = event.getContent();

        // Events from other loaders are ignored. Null content clears the helper's event, so the UI
        // then shows the add button.
        if (loaderId == REFILL_REMINDER_LOADER_ID) {
            mRefillReminderEdit.setCalendarEvent(content == null ? null : (CalendarEvent) content);
            updateRefillReminderUi();
        }
    }

    /**
     * Persists the pending change kept in mRefillReminderEdit and returns true only when a write
     * branch completes without an exception. With UNCHANGED, no branch runs and the result is
     * false.
     */
    public boolean resolveRefillReminderModification(Medication medication) {
        boolean performed = false;
        // Both DAOs come from the shared Content instance, so the event and the medication are
        // written through the same content layer that refreshView queries.
        CalendarEventDao eventDao = Content.getInstance().getSyncableDao(CalendarEvent.class, true);
        MedicationDao medicationDao = Content.getInstance().getSyncableDao(Medication.class, true);

        // Generate uuid for foreignlink id
        final String foreignLinkId = UUID.randomUUID().toString();
        // The operation is read once, so the analytics below still report it after the branch
        // resets mState to UNCHANGED.
        Operation operation = mRefillReminderEdit.mState;

        if (medication.mLockedByPharmacy) {
            // The prompt flag is changed on the passed object. It reaches storage only if a branch
            // below gets to medicationDao.update.
            medication.setShowRefillReminderPrompt(false);
        }

        switch (operation) {
            case CREATED:
                try {
                    // Set foreign link id on the event to link it
                    CalendarEvent refillReminder = mRefillReminderEdit.getCalendarEvent();
                    refillReminder.setForeignLinkId(foreignLinkId);
                    // createOrUpdate is used because a newly created reminder may not have a
                    // stored row yet.
                    eventDao.createOrUpdate(refillReminder);
                    // Store local link
                    medication.getLocalLinks().setRefillReminderLink(foreignLinkId, operation);

                    // Flag links as changed
                    medication.setRefillRemindersLinkChanged(true);

                    // Update model
                    medicationDao.update(medication);

                    // Set as unchanged
                    mRefillReminderEdit.mState = Operation.UNCHANGED;
                    performed = true;
                } catch (Exception exception) {
                    CareDroidBugReport.reportWithException(TAG, "Failed to create refill reminder", exception);
                }
                break;

            case UPDATED:
                try {
                    // Update event
                    CalendarEvent refillReminder = mRefillReminderEdit.getCalendarEvent();
                    refillReminder.setRecurrentEventAction("update_all");
                    refillReminder.setForeignLinkId(foreignLinkId);
                    // Unlike the create branch, a plain update is used, which relies on the event
                    // already being stored.
                    eventDao.update(refillReminder);

                    // Store local link
                    medication.getLocalLinks().setRefillReminderLink(foreignLinkId, operation);
                    // Flag links as changed
                    medication.setRefillRemindersLinkChanged(true);
                    // Update model
                    medicationDao.update(medication);

                    // Set as unchanged
                    mRefillReminderEdit.mState = Operation.UNCHANGED;
                    performed = true;
                } catch (Exception exception) {
                    CareDroidBugReport.reportWithException(TAG, "Failed to update refill reminder", exception);
                }
                break;

            case DELETED:
                try {
                    // Deletion is soft: the row is kept with is_deleted set, and refreshView's
                    // is_deleted filter then excludes it.
                    CalendarEvent betaRefillReminder = mRefillReminderEdit.getCalendarEvent();
                    // Delete event
                    betaRefillReminder.setIsDeleted(true);
                    // The draft flag is cleared together with the delete flag before the update.
                    betaRefillReminder.setIsDraft(false);
                    betaRefillReminder.setRecurrentEventAction("delete_all");
                    // Set foreign link
                    betaRefillReminder.setForeignLinkId(foreignLinkId);
                    eventDao.update(betaRefillReminder);

                    // Store local link
                    medication.getLocalLinks().setRefillReminderLink(foreignLinkId, operation);
                    // Flag links as changed
                    medication.setRefillRemindersLinkChanged(true);
                    // Update model
                    medicationDao.update(medication);

                    // Set as unchanged
                    mRefillReminderEdit.mState = Operation.UNCHANGED;
                    performed = true;
                } catch (Exception exception) {
                    CareDroidBugReport.reportWithException(TAG, "Failed to delete refill reminder", exception);
                }
                break;
        }
        // Tracking runs after the switch for every operation, whether or not the write succeeded.
        // UNCHANGED sends nothing, because both tracking methods skip a null label.
        trackRefillReminderEditEvent(operation);
        // The override event is sent only when this fragment instance has shown the pharmacy
        // override dialog.
        if (mOverrideDialogShown) {
            trackRefillReminderOverrideEvent(operation);
        }
        return performed;
    }

    /**
     * Maps CREATED, UPDATED and DELETED to an analytics label. Any other operation leaves the
     * label null and nothing is sent. JSON or tracking exceptions are reported instead of
     * propagated.
     */
    private void trackRefillReminderEditEvent(Operation operation) {
        try {
            JSONObject details = new JSONObject();
            details.put("Refill reminder", true);

            String actionEvent = null;
            switch (operation) {
                case CREATED:
                    actionEvent = "Item added";
                    break;
                case UPDATED:
                    actionEvent = "Item edited";
                    break;
                case DELETED:
                    actionEvent = "Item removed";
                    break;
            }
            if (!TextUtils.isEmpty(actionEvent)) {
                Analytics.getInstance().trackModuleEvent(actionEvent, "Calendar event", details);
            }
        } catch (Exception exception) {
            CareDroidBugReport.reportWithException(TAG, "Failed to track refill reminder edits", exception);
        }
    }

    /**
     * Same mapping as trackRefillReminderEditEvent but with shorter labels, sent as a
     * feature-usage event without a try block.
     */
    private void trackRefillReminderOverrideEvent(Operation operation) {
        String action = null;
        switch (operation) {
            case CREATED:
                action = "Add";
                break;
            case UPDATED:
                action = "Edit";
                break;
            case DELETED:
                action = "Delete";
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                            .featureUsed("Refill reminder override")
                            .action(action)
                            .build()
            );
        }
    }

    //region Dialog listener
    @Override
    public void onDoneClicked(LocalDate date, LocalTime time, String rrule, String reminderDescription) {
        // Permission is checked again because it may have changed while the dialog was open, for
        // example if network editing became unavailable.
        if (ensureEdition(mRefillReminderEdit)) {
            mRefillReminderEdit.createOrUpdateRefillReminder(date, time, rrule, reminderDescription);
            updateRefillReminderUi();
        }
    }

    @OnClick(R.id.refill_reminder_delete_icon)
    public void deleteRefillReminderClicked() {
        // In CREATED state the reminder exists only as a pending edit. Deleting it just resets the
        // state, so no confirmation is asked.
        if (mRefillReminderEdit.mState != Operation.CREATED) {
            if (ensureEdition(mRefillReminderEdit)) {
                final FragmentActivity activity = getActivity();
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                CalendarEvent event = mRefillReminderEdit.getCalendarEvent();
                // The confirmation title is the readable form of the event's recurrence rule.
                builder.setTitle(getRefillReminderDisplayText(event.getRRule()));

                builder.setMessage(R.string.reminder_dialog_delete_msg);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRefillReminder();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        } else {
            // No confirmation in create state, just reset everything
            deleteRefillReminder();
        }
    }

    /**
     * Lets the helper change its pending state, then redraws so the add button or text reflects
     * it.
     */
    final void deleteRefillReminder() {
        mRefillReminderEdit.deleteRefillReminder();
        updateRefillReminderUi();
    }

    @OnClick({R.id.refill_reminders_edit_button, R.id.refill_reminder_edit_text_container})
    public void refillReminderAddButtonClicked() {
        if (ensureEdition(mRefillReminderEdit)) {

            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // An earlier dialog is removed and its listener detached, so it can no longer call
            // onDoneClicked on this fragment.
            Fragment prev = manager.findFragmentByTag(TAG_REFILL_REMINDER_DIALOG);
            if (prev != null) {
                RefillReminderEditDialog oldDialog = (RefillReminderEditDialog) prev;
                oldDialog.setListener(null);
                transaction.remove(prev);
            }
            // Adding the transaction to the back stack lets the back key close the dialog.
            transaction.addToBackStack(null);

            LocalDate date = mRefillReminderEdit.getDate();
            LocalTime time = mRefillReminderEdit.getTime();

            CalendarEvent calendarEvent = mRefillReminderEdit.getCalendarEvent();
            // Defaults for a new reminder: a daily rule with an interval of 30, so it repeats
            // every 30 days, and an empty description.
            String rrule = "FREQ=DAILY;INTERVAL=30";
            String description = "";
            // Existing reminder: pass its rrule and description
            if (mRefillReminderEdit.isRefillReminderSet()) {
                rrule = calendarEvent.getRRule();
                description = calendarEvent.getDescription();
            }

            RefillReminderEditDialog dialog = RefillReminderEditDialog.newInstance(date, time, rrule, description);
            // The listener is set on the new instance because the dialog reports its result
            // through onDoneClicked.
            dialog.setListener(MedicationRefillRemindersEditFragment.this);
            dialog.show(transaction, TAG_REFILL_REMINDER_DIALOG);
        }
    }
    //endregion

    public boolean isChanged() {
        // True for any pending CREATED, UPDATED or DELETED change that
        // resolveRefillReminderModification has not written yet.
        return mRefillReminderEdit.mState != Operation.UNCHANGED;
    }

    //region UI
    public void updateRefillReminderUi() {
        // Exactly one of the add button and the reminder text container is visible, depending on
        // whether a reminder is set.
        boolean refillReminderSet = mRefillReminderEdit.isRefillReminderSet();
        mRefillReminderAddButton.setVisibility(refillReminderSet ? View.GONE : View.VISIBLE);
        mRefillReminderTextContainer.setVisibility(refillReminderSet ? View.VISIBLE : View.GONE);

        // On existing refill reminder
        if (refillReminderSet) {
            String repeatString;
            String rrule = mRefillReminderEdit.getCalendarEvent().getRRule();
            // Recurring event
            if (!TextUtils.isEmpty(rrule)) {
                // A non-empty rule is shown as a readable repeat description.
                repeatString = getRefillReminderDisplayText(rrule);
            } else {
                // A one-off event is shown as its start, formatted as date, comma, then the
                // locale's time.
                DateTime startDate = DateUtils.parseIsoDateTime(mRefillReminderEdit.getCalendarEvent().getStartsAt());
                // Handle simple event
                repeatString = DateUtils.formatDateOnly(startDate) + ", " + DateUtils.formatTimeForLocale(getActivity(), startDate);
            }
            SpannableString string = new SpannableString(repeatString);
            // The underline spans the whole text, from index 0 to its length.
            string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
            mRefillReminderText.setText(string);
        }

        int greyColor = getResources().getColor(R.color.grey_500);
        int primaryColor = CareDroidTheme.getInstance().getPrimaryColor();
        int accentColor = CareDroidTheme.getInstance().getAccentColor();

        // Controls are greyed out when editing is not allowed. They stay clickable, and
        // ensureEdition then explains why the change is refused.
        boolean editionAllowed = mRefillReminderEdit.isEditionAllowed();
        mRefillReminderAddButton.setTextColor(editionAllowed ? accentColor : greyColor);
        mRefillReminderText.setTextColor(editionAllowed ? primaryColor : greyColor);
        mRefillReminderDeleteIcon.setColorFilter(editionAllowed ? primaryColor : greyColor);
    }
    //endregion

    private String getRefillReminderDisplayText(String rrule) {
        // The rule string is parsed into an EventRecurrence before EventRecurrenceFormatter turns
        // it into display text.
        EventRecurrence eventRecurrence = new EventRecurrence();
        eventRecurrence.parse(rrule);
        return EventRecurrenceFormatter.getRepeatString(getActivity(), getResources(), eventRecurrence, false);
    }

    //region Interface callbacks
    public interface Callbacks {

        /**
         * Used until onCreate finds a parent that implements Callbacks. It always returns null, so
         * refreshView does nothing.
         */
        Callbacks FALLBACK = new Callbacks() {
            @Override
            public final Medication getMedication() {
                return null;
            }
        };

        /**
         * Called on each refreshView. It may return null while the parent has no medication
         * loaded.
         */
        Medication getMedication();
    }
    //endregion
}
