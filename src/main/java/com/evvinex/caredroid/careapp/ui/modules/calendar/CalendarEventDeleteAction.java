package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/** The {@link CalendarEventDeleteAction} holds all operations couples with deleting a calendar event. */
public final class CalendarEventDeleteAction extends EntityDeleteAction
{
    // region Fields
    /** The tag used by the log. */
    private static final String TAG = CalendarEventActionMode.class.getSimpleName();

    /** An ID used to identify restore events broadcasted by the modules event provider. */
    private static final long CALENDAR_EVENT_LOADER_ID = Authorities.generateId(TAG, "calendarEventLoaderId");
    // endregion

    // region Constructors
    /**
     * Default constructor.
     *
     * @param activity The activity which provide the context.
     * @param uri      The uri preferred for this delete action.
     */
    public CalendarEventDeleteAction(final Activity activity, final Uri uri)
    {
        super(activity, uri);
    }

    /**
     * Default constructor.
     *
     * @param activity       The parent activity.
     * @param uri            The uri related to entity you want to delete.
     * @param moduleCallback The callback used to notify the action asked to the activity.
     */
    public CalendarEventDeleteAction(final Activity activity, final Uri uri, final ModuleCallback moduleCallback)
    {
        super(activity, uri, moduleCallback);
    }
    // endregion

    // region EntityDeleteAction
    @Override
    public final long getEntityId()
    {
        return ModuleUri.getEntityId(getUri());
    }

    /**
     * Loads the event by its local id in the background; the delete request is sent only after the
     * loaded event arrives in onRestoreEvent.
     */
    @Override
    public final <T extends BaseCachedModel> void start(final Class<T> entityClass)
    {
        try
        {
            final Dao<CalendarEvent, Long> calendarEventDao = Content.getInstance().getDao(CalendarEvent.class);
            final QueryBuilder<CalendarEvent, Long> calendarEventQueryBuilder = calendarEventDao.queryBuilder();
            final Where<CalendarEvent, Long> calendarEventWhereBuilder = calendarEventQueryBuilder.where();
            calendarEventWhereBuilder.eq("_id", getEntityId());

            // Registers before starting the restore so the result event cannot arrive before
            // anyone is listening.
            EventProvider.getBus().register(this);
            Content.getInstance().getEdit().load(CALENDAR_EVENT_LOADER_ID, CalendarEvent.class, calendarEventQueryBuilder, null);
        }
        catch (final SQLException exception)
        {
            CareDroidBugReport.reportWithException(TAG, "Failed to delete the entity by the action mode.", exception);
        }
    }

    /**
     * Turns the loaded event into a type 32 delete request, which CalendarDeleteManagerFragment
     * answers with the confirmation dialog.
     */
    @Subscribe
    public final void onRestoreEvent(final RestoreContentEvent event)
    {
        if (event.getLoaderId() == CALENDAR_EVENT_LOADER_ID)
        {
            if (CareDroidException.isNull(event.getResult()) && event.getContent() != null)
            {
                final CalendarEvent calendarEvent = (CalendarEvent)event.getContent();
                final long startMillis = calendarEvent.getStartMillis();
                final long endMillis = calendarEvent.getEndMillis();
                long id = calendarEvent.getLocalId();

                // The flags carry the recurrence bits that decide whether the one-or-all dialog is
                // shown.
                long flags = Calendars.calculateEventFlags(calendarEvent);

                CalendarController.getInstance(getActivity()).sendEventRelatedEventWithExtra(32L, id, startMillis, endMillis, 0,
                        0, flags, -1L);
            }
            // Unregisters after its own result even on failure, but stays registered while other
            // loaders' events arrive.
            EventProvider.getBus().unregister(this);
        }
    }

    @Override
    public final void onFinishActionAsked()
    {
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
    }
    // endregion
}
