package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DeleteEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Base fragment that shows the delete confirmation dialogs for calendar events, marks the chosen
 * rows deleted and then triggers a refresh and sync after the update is reported.
 */
public abstract class CalendarDeleteManagerFragment extends BaseFragment implements CustomRecurrentEventDialogFragment.Callback, CalendarController.EventHandler, DeleteEventDialogFragment.Callback
{

    // region Fields
    private static final int EVENT_UPDATER_ID = Authorities.generateId(TAG, "eventUpdater");

    /**
     * Separate loader id for the "mark selected event deleted" update, so onUpdateEvent reacts
     * only to the main update and runs its follow-up work once.
     */
    private static final int EVENT_UPDATER_2_ID = Authorities.generateId(TAG, "eventUpdater2");

    /** Fragment which ask the user if a event that belongs to a recurrent event must be deleted entirely */
    private CustomRecurrentEventDialogFragment mDeleteCustomEventDialog;

    /** Fragment which ask the user if a event is to be deleted */
    private DeleteEventDialogFragment mDeleteEventDialog;

    /** Fragment manager */
    protected FragmentManager mFragmentManager;

    /** The local id of the {@link CalendarEvent} that should be deleted */
    private long mCalendarLocalId = 0;

    /** Flag indicating if a medication is linked to this calendar event */
    private boolean mHasMedicationLink;
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialogs are hosted by the child manager, so their tags are looked up there after a
        // configuration change.
        mFragmentManager = getChildFragmentManager();
    }

    /**
     * Re-attaches callbacks to dialogs that survived a recreation; otherwise their answers would
     * reach no one.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // restore dialog fragments
        mDeleteEventDialog = (DeleteEventDialogFragment) mFragmentManager.findFragmentByTag(DeleteEventDialogFragment.TAG);
        if (mDeleteEventDialog != null)
        {
            mDeleteEventDialog.setCallback(this);
        }
        mDeleteCustomEventDialog = (CustomRecurrentEventDialogFragment) mFragmentManager.findFragmentByTag(CustomRecurrentEventDialogFragment.TAG);
        if (mDeleteCustomEventDialog != null)
        {
            mDeleteCustomEventDialog.setCallback(this);
        }
    }

    /**
     * Each fragment registers under its own key: a calendar replacing another (a person's and
     * everyone's share a layout) attaches before the other detaches.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // Registering this EventHandler to the CalendarController object
        CalendarController.getInstance(getBaseActivity()).registerEventHandler(System.identityHashCode(this), this);

    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Deregistering this EventHandler to the CalendarController object
        CalendarController.getInstance(getBaseActivity()).deregisterEventHandler(System.identityHashCode(this));
    }

    /**
     * Clears the dialog callbacks before the view goes away, so a dialog that outlives it does not
     * call a destroyed fragment.
     */
    @Override
    public void onDestroyView()
    {
        if (mDeleteEventDialog != null)
        {
            mDeleteEventDialog.setCallback(null);
            mDeleteEventDialog = null;
        }
        if (mDeleteCustomEventDialog != null)
        {
            mDeleteCustomEventDialog.setCallback(null);
            mDeleteCustomEventDialog = null;
        }
        super.onDestroyView();
    }

    // endregion

    // region Public API

    /**
     * Method call when the {@link UpdateContentEvent} deletes a {@link CalendarEvent}.
     * @param calendarEventId the deleted id
     */
    public void onCalendarEventDeleted(long calendarEventId)
    {

    }

    // endregion

    // region CalendarController.EventHandler
    @Override
    public void handleEvent(final CalendarController.EventInfo event)
    {
        // Event type 32 is the delete request sent by CalendarEventDeleteAction; requests that
        // arrive while paused are dropped rather than queued.
        if (event.eventType == 32L && !isPaused())
        {
            showDeleteDialog(event.id, event.mFlags);
        }
    }
    // endregion

    // region Internal

    /**
     * Show the delete dialog fragment in accord to the flags set for the event we want to delete (for example if the
     * event is part of a recurrent series or not)
     */
    public void showDeleteDialog(long eventId, long flags)
    {
        // Bit 0x20 marks an occurrence of a recurring series and bit 0x40 marks the whole series;
        // only a single occurrence gets the one-or-all choice.
        final boolean isRecurrentEvent = (flags & 0x20L) != 0;
        final boolean isAllEvent = (flags & 0x40L) != 0;
        if (!isPaused())
        {
            if (isRecurrentEvent && !isAllEvent)
            {
                // This event is part of an RRULE event and is not the entire series
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // Any dialog already showing under the same tag is removed in the same
                // transaction, so only one copy is ever on screen.
                mDeleteCustomEventDialog = (CustomRecurrentEventDialogFragment) mFragmentManager.findFragmentByTag(CustomRecurrentEventDialogFragment.TAG);
                if (mDeleteCustomEventDialog != null)
                {
                    ft.remove(mDeleteCustomEventDialog);
                }
                mDeleteCustomEventDialog = CustomRecurrentEventDialogFragment.newInstance(eventId, R.string.custom_recurrent_event_delete_all, R.string.custom_recurrent_event_delete_one, null);
                mDeleteCustomEventDialog.setCallback(this);
                mDeleteCustomEventDialog.show(ft, CustomRecurrentEventDialogFragment.TAG);
            }
            else // a single event or the entire recurrent series
            {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                mDeleteEventDialog = (DeleteEventDialogFragment) mFragmentManager.findFragmentByTag(DeleteEventDialogFragment.TAG);
                if (mDeleteEventDialog != null)
                {
                    ft.remove(mDeleteEventDialog);
                }
                mDeleteEventDialog = DeleteEventDialogFragment.newInstance(eventId);
                mDeleteEventDialog.setCallback(this);
                mDeleteEventDialog.show(ft, DeleteEventDialogFragment.TAG);
            }
        }
    }

    /**
     * Delete the given event of the given type according to RRULE specs.
     *
     * @param calendarEvent The event to be deleted from the Calendar app
     * @param operation     Either "delete_one" or "delete_all"
     */
    private void deleteEvent(CalendarEvent calendarEvent, String operation)
    {
        // Refill reminders cannot be deleted from here; the user gets an alert toast and nothing
        // is written.
        try
        {
            if (!calendarEvent.isRefillReminder())
            {
                Dao<CalendarEvent, Long> syncableDao = Content.getInstance().getDao(CalendarEvent.class);
                UpdateBuilder<CalendarEvent, Long> updateBuilder = syncableDao.updateBuilder();
                updateBuilder.updateColumnValue("recurrent_event_action", operation);
                // With "delete_all" the selected row is flagged deleted through a separate update,
                // and the main update only tags the series with the action.
                if (operation.equals("delete_all"))
                {
                    // Mark the selected event itself as deleted
                    UpdateBuilder<CalendarEvent, Long> selfUpdateBuilder = Content.getInstance().getDao(CalendarEvent.class).updateBuilder();
                    selfUpdateBuilder.updateColumnValue("is_deleted", true);
                    selfUpdateBuilder.where().eq("_id", calendarEvent.getLocalId());

                    // This update uses the second loader id, so finishing it does not by itself
                    // trigger the follow-up work in onUpdateEvent.
                    content().getEdit().update(EVENT_UPDATER_2_ID, CalendarEvent.class, selfUpdateBuilder.prepare());

                    // Flag every event of the recurring series with the action
                    updateBuilder.where().eq("recurring_event_id", calendarEvent.getRecurringEventId());
                }
                else
                {
                    // Remove a single event
                    updateBuilder.updateColumnValue("is_deleted", true);
                    updateBuilder.where().eq("_id", calendarEvent.getLocalId());
                }
                // Only the completion of this update, under EVENT_UPDATER_ID, starts the refresh
                // and sync in onUpdateEvent.
                content().getEdit().update(EVENT_UPDATER_ID, CalendarEvent.class, updateBuilder.prepare());
            }
            else
            {
                CareDroidToast.showTextResource(getActivity(), R.string.module_calendar_dialog_delete_refill_reminder_not_allowed, CareDroidToast.Style.ALERT);
            }
        }
        catch (SQLException ignored)
        {
        }

        // Get linked information to update other contents
        final CalendarEventLinks links = calendarEvent.getLinks(); // Can be null
        // The medication link and local id are stored even for a refill reminder or after a SQL
        // failure, and onUpdateEvent reads them later.
        mHasMedicationLink = !TextUtils.isEmpty(links == null ? null : links.mRefillReminderMedicationId);

        mCalendarLocalId = calendarEvent.getLocalId();
    }

    // endregion

    // region Overrides DeleteEventDialogFragment.Callback
    @Override
    public void onDeleteEventAsked(final CalendarEvent calendarEvent)
    {
        deleteEvent(calendarEvent, "delete_one");
    }

    // endregion

    // region Overrides CustomRecurrentEventDialogFragment.Callback

    @Override
    public void onAllAsked(final CalendarEvent calendarEvent, final Bundle extras)
    {
        deleteEvent(calendarEvent, "delete_all");
    }

    @Override
    public void onOneAsked(final CalendarEvent calendarEvent, final Bundle extras)
    {
        deleteEvent(calendarEvent, "delete_one");
    }

    /**
     * Concrete implementation should return the id to the layout of the fragment that extend this base class.
     */
    @Override
    protected abstract int getLayoutId();
    // endregion

    // region Event management
    @Subscribe
    public void onUpdateEvent(final UpdateContentEvent event)
    {
        new StringBuilder("onUpdateEvent(): event=").append(event);
        // Acts only on a successful main update that changed a row; a content id of 0 means
        // nothing was updated.
        if (event.getLoaderId() == EVENT_UPDATER_ID && CareAppException.isNull(event.getResult()) && event.getContentId() != 0)
        {
            onCalendarEventDeleted(mCalendarLocalId);
            // Force cached list changes and synchronization
            Content.getInstance().getSyncableDao(CalendarEvent.class, true).notifyContentChanges();
            // Syncs only the calendar module (id 25) for the person in this fragment's URI.
            UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{25});
            CalendarController.getInstance(getBaseActivity()).sendEvent(128L, null, null, 0, 1);

            // Analytics: Track removal event
            Analytics.getInstance().trackModuleEvent("Item removed", "Calendar event");
            // A refill reminder link means medication data may have changed too, so medications
            // (module id 2) are refreshed and synced as well.
            if (mHasMedicationLink)
            {
                // Force cached list changes and synchronization as medication may have been deleted
                Content.getInstance().getSyncableDao(Medication.class, false).notifyContentChanges();
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{2});
            }
        }
    }

    // endregion
}
