package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.utils.IntExt;

import java.util.Arrays;

/**
 * Builds calendar event queries and maps their rows to CalendarEvent objects. One shared instance
 * holds the optional filter used by getQueryInfo.
 */
public class CalendarEventsQuery {

    /**
     * Instance and lock for thread safe singleton
     */
    private static CalendarEventsQuery sCalendarQuery;
    /**
     * Guards both creation of the shared instance and the filter fields, so setFilters,
     * removeFilters and getQueryInfo never see a half-updated filter.
     */
    private static final Object sLock = new Object();

    /**
     * For log
     */
    private static final String TAG = CalendarEventsQuery.class.getSimpleName();

    /**
     * Query projection dictionary
     */
    public static final String[] PROJECTION = { // If new PROJECTION is defined, update previous index
            "_id",
            "id",
            "author_id",
            "beloved_id",
            "person_local_id",
            "description",
            "created_at",
            "updated_at",
            "start_time",
            "end_time",
            "start_millis",
            "end_millis",
            "start_day",
            "end_day",
            "assignment_required",
            "is_customized_recurring_event",
            "last_ends_at",
            "location",
            "original_starts_at",
            "recurrent_event_action",
            "rrule",
            "recurring_event_id",
            "responsible_people",
            "title",
            "type",
            "reminder1",
            "reminder2",
            "is_new",
            "is_dirty",
            "is_draft",
            "rest_status",
            "rest_processing",
            "color",
            "links",
    };

    /**
     * Index of the local id in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_LOCAL_ID = 0;

    /**
     * Index of the server id in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_SERVER_ID = 1;

    /**
     * Index of the author id in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_AUTHOR_ID = 2;

    /**
     * Index of the id of the person it belongs to in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_PERSON = 3;

    /**
     * Index of the local id of the person it belongs to in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_PERSON_LOCAL_ID = 4;

    /**
     * Index of the description in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_DESCRIPTION = 5;

    /**
     * Index of the creation time in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_CREATED_AT = 6;

    /**
     * Index of the update time in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_UPDATED_AT = 7;

    /**
     * Index of the start time in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_START_TIME = 8;

    /**
     * Index of the end time in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_END_TIME = 9;

    /**
     * Index of the start millis in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_START_MILLIS = 10;

    /**
     * Index of the end millis in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_END_MILLIS = 11;

    /**
     * Index of the start day in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_START_DAY = 12;

    /**
     * Index of the end day in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_END_DAY = 13;

    /**
     * Index of the assignment required flag in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_IS_ASSIGNMENT_REQUIRED = 14;

    /**
     * Index of the customized recurring event flag in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_IS_CUSTOMIZED_RECCURENT_EVENT = 15;

    /**
     * Index of the last date in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_LAST_END_AT = 16;

    /**
     * Index of the location in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_LOCATION = 17;

    /**
     * Index of the original starts at in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_ORIGINAL_STARTS_AT = 18;

    /**
     * Index of the recurrence action in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_RECURRENCE_ACTION = 19;

    /**
     * Index of the recurrence rule in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_RECCURENCE_RULE = 20;

    /**
     * Index of the recurring event id in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_RECCURING_EVENT_ID = 21;

    /**
     * Index of the responsible people in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_RESPONSIBLE_PEOPLE = 22;

    /**
     * Index of the title in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_TITLE = 23;

    /**
     * Index of the type in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_TYPE = 24;

    /**
     * Index of the first reminder in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_REMINDER_1 = 25;

    /**
     * Index of the second reminder in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_REMINDER_2 = 26;

    /**
     * Index of the new state in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_NEW = 27;

    /**
     * Index of the dirty state in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_DIRTY = 28;

    /**
     * Index of the draft state in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_DRAFT = 29;

    /**
     * Index of the rest status in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_REST_STATUS = 30;

    /**
     * Index of the rest processing state in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_REST_PROCESSING = 31;

    /**
     * Index of the fk_color of the caregiver setting
     */
    public static final int COLUMN_CALENDAR_EVENT_CAREGIVER_SETTINGS_COLOR = 32;

    /**
     * Index of the links in the projection returned by {@link #PROJECTION}
     */
    public static final int COLUMN_CALENDAR_EVENT_LINKS = 33;

    /**
     * Basic selection to query everything but deleted elements
     */
    public static final String SELECTION_IS_NOT_DELETED = "calendar_events.is_deleted = 0"
            + " AND (recurrent_event_action IS NULL OR recurrent_event_action != 'delete_all')";

    /**
     * Whether the custom filters are applied to the queries
     */
    private boolean mFilters = false;

    /**
     * Bits of the where clause managed by this object, so we can set the comparison value separately
     * of the whole sql query thanks to the selectionArgs
     */
    private String mSelection;

    /**
     * Bits of arguments of the where clause
     */
    private String[] mSelectionArgs;

    private CalendarEventsQuery() {
    }

    /**
     * Handle singleton in a thread safe manner
     *
     * @return The shared instance
     */
    public static CalendarEventsQuery getInstance() {
        // The null check and the assignment run under the lock, so concurrent first callers all
        // get the same instance.
        synchronized (sLock) {
            if (sCalendarQuery == null) {
                sCalendarQuery = new CalendarEventsQuery();
            }
            return sCalendarQuery;
        }
    }

    /**
     * Map a cursor which is at the right position into a {@link CalendarEvent} model object.
     *
     * @param cursor The positioned cursor to read from
     * @return The restored event
     */
    public static CalendarEvent restore(Context context, Cursor cursor) {
        // The person local id is read first because CalendarEvent.create needs it. It is set again
        // below through setPersonLocalId with the same value.
        long person_local_id = cursor.getLong(COLUMN_CALENDAR_EVENT_PERSON_LOCAL_ID);
        CalendarEvent calendarEvent = CalendarEvent.create(person_local_id);

        // Every index used here must match the position of its column in PROJECTION. A cursor
        // built with any other projection would return the wrong columns.
        calendarEvent.setId(cursor.getString(COLUMN_CALENDAR_EVENT_SERVER_ID));
        calendarEvent.setLocalId(cursor.getLong(COLUMN_CALENDAR_EVENT_LOCAL_ID));
        calendarEvent.setTitle(cursor.getString(COLUMN_CALENDAR_EVENT_TITLE));
        calendarEvent.setDescription(cursor.getString(COLUMN_CALENDAR_EVENT_DESCRIPTION));
        calendarEvent.setLocation(cursor.getString(COLUMN_CALENDAR_EVENT_LOCATION));
        calendarEvent.setAuthorId(cursor.getString(COLUMN_CALENDAR_EVENT_AUTHOR_ID));
        calendarEvent.setPersonId(cursor.getString(COLUMN_CALENDAR_EVENT_PERSON));
        calendarEvent.setPersonLocalId(cursor.getLong(COLUMN_CALENDAR_EVENT_PERSON_LOCAL_ID));
        calendarEvent.setStartMillis((cursor.getLong(COLUMN_CALENDAR_EVENT_START_MILLIS)));
        calendarEvent.setEndMillis(cursor.getLong(COLUMN_CALENDAR_EVENT_END_MILLIS));
        calendarEvent.setStartDay(cursor.getInt(COLUMN_CALENDAR_EVENT_START_DAY));
        calendarEvent.setEndDay(cursor.getInt(COLUMN_CALENDAR_EVENT_END_DAY));
        // The start and end time columns are read as ints, unlike the millis columns, which are
        // read as longs.
        calendarEvent.setStartTime(cursor.getInt(COLUMN_CALENDAR_EVENT_START_TIME));
        calendarEvent.setEndTime(cursor.getInt(COLUMN_CALENDAR_EVENT_END_TIME));
        calendarEvent.setType(cursor.getString(COLUMN_CALENDAR_EVENT_TYPE));
        calendarEvent.setOriginalStartsAt(cursor.getString(COLUMN_CALENDAR_EVENT_ORIGINAL_STARTS_AT));
        calendarEvent.setLastEndAt(cursor.getString(COLUMN_CALENDAR_EVENT_LAST_END_AT));
        calendarEvent.setRRule(cursor.getString(COLUMN_CALENDAR_EVENT_RECCURENCE_RULE));
        calendarEvent.setRecurrentEventAction(cursor.getString(COLUMN_CALENDAR_EVENT_RECURRENCE_ACTION));
        calendarEvent.setRecurringEventId(cursor.getString(COLUMN_CALENDAR_EVENT_RECCURING_EVENT_ID));
        calendarEvent.setResponsiblePeople(cursor.getString(COLUMN_CALENDAR_EVENT_RESPONSIBLE_PEOPLE));
        // These flag columns hold integers, and IntExt.toBoolean turns them into booleans.
        calendarEvent.setIsCustomizedRecurringEvent(IntExt.intToBoolean(cursor.getInt(COLUMN_CALENDAR_EVENT_IS_CUSTOMIZED_RECCURENT_EVENT)));
        calendarEvent.setIsAssignmentRequired(IntExt.intToBoolean(cursor.getInt(COLUMN_CALENDAR_EVENT_IS_ASSIGNMENT_REQUIRED)));
        calendarEvent.setCreatedAt(cursor.getString(COLUMN_CALENDAR_EVENT_CREATED_AT));
        calendarEvent.setUpdatedAt(cursor.getString(COLUMN_CALENDAR_EVENT_UPDATED_AT));
        // Reminders go through getIntegerFromCursor so that an empty or NULL column becomes a null
        // reminder instead of 0.
        calendarEvent.setReminder1(getIntegerFromCursor(cursor, COLUMN_CALENDAR_EVENT_REMINDER_1));
        calendarEvent.setReminder2(getIntegerFromCursor(cursor, COLUMN_CALENDAR_EVENT_REMINDER_2));
        // The color comes from the "color" column, which is labelled as the caregiver setting
        // color.
        calendarEvent.setColor(cursor.getInt(COLUMN_CALENDAR_EVENT_CAREGIVER_SETTINGS_COLOR));
        calendarEvent.setIsNew(IntExt.intToBoolean(cursor.getInt(COLUMN_CALENDAR_EVENT_NEW)));
        calendarEvent.setIsDirty(IntExt.intToBoolean(cursor.getInt(COLUMN_CALENDAR_EVENT_DIRTY)));
        calendarEvent.setIsDraft(IntExt.intToBoolean(cursor.getInt(COLUMN_CALENDAR_EVENT_DRAFT)));
        // Links are stored as one serialized string and are rebuilt into a CalendarEventLinks
        // object here.
        calendarEvent.setLinks(CalendarEventLinks.deserialize(cursor.getString(COLUMN_CALENDAR_EVENT_LINKS)));

        // An event with a null or empty title is shown with a localized placeholder title. The
        // stored row is not changed.
        if (TextUtils.isEmpty(calendarEvent.getTitle())){
            calendarEvent.setTitle(context.getResources().getString(R.string.module_calendar_agenda_no_title_label));
        }

        return calendarEvent;
    }

    /**
     * Returns null when the column is NULL or empty, and the parsed Integer otherwise. For
     * example, "15" gives 15. Text that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static Integer getIntegerFromCursor(Cursor cursor, int position) {
        String value = cursor.getString(position);
        return !TextUtils.isEmpty(value) ? Integer.valueOf(value) : null;
    }

    /**
     * Create a loader to retrieve a single calendar event
     *
     * @param context Non Null application context
     * @param eventId The id of the calendar event
     * @return A non null cursor loader
     */
    public Loader createLoader(final Context context, long eventId) {
        // Loads one event by id. The not-deleted selection and the default sort by start_millis
        // and title are applied.
        return createLoader(context, Infos.create(ContentContract.CalendarEvents.calendarEventUriById(eventId)));
    }


    /**
     * The loader gets the Infos fields exactly as they are set, including any changes made through
     * the setters.
     */
    public Loader createLoader(final Context context, Infos pQueryInfo) {
        return new ProviderSessionCursorLoader(
                context,
                pQueryInfo.mUri,
                pQueryInfo.mProjection,
                pQueryInfo.mSelection,
                pQueryInfo.mSelectionArgs,
                pQueryInfo.mSortOrder
        );
    }

    /**
     * Goes through the shared instance, so any filter set with setFilters is applied to this
     * person's range query.
     */
    public Cursor query(final Context context, final long personId, long startMillis, long endMillis) {
        Infos queryInfo = getInstance().getQueryInfo(personId, startMillis, endMillis);
        return query(context, queryInfo);
    }

    /**
     * @param context Non null application context
     * @return The resulting cursor
     */
    public Cursor query(final Context context, Infos pQueryInfo) {
        return query(context, pQueryInfo.getUri(), pQueryInfo.getProjection(), pQueryInfo.getSelection(), pQueryInfo.getSelectionArgs(), pQueryInfo.getSortOrder());
    }

    /**
     * @param context       Non null application context
     * @param uri           Uri to query data on
     * @param projection    Data to be retrieved
     * @param selection     Filter to be applied on the query
     * @param selectionArgs Argument to fill the filter
     * @param sortOrder     Sort order of the result dataset
     * @return The resulting cursor
     */
    public Cursor query(final Context context, final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This is a direct ContentResolver query and runs on the calling thread.
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Notifies observers of the single-event uri, such as loaders made by createLoader(context,
     * eventId), so they reload.
     */
    public void notifyChanges(final Context context, long eventId) {
        context.getContentResolver().notifyChange(ContentContract.CalendarEvents.calendarEventUriById(eventId), null);
    }

    /**
     * Until removeFilters is called, every later getQueryInfo call adds this selection and its
     * arguments to the not-deleted clause. The "?" placeholders in selection must match
     * selectionArgs in count and order.
     */
    public void setFilters(String selection, String[] selectionArgs) {
        synchronized (sLock) {
            mFilters = true;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }
    }

    /**
     * After this call, getQueryInfo goes back to the plain not-deleted selection.
     */
    public void removeFilters() {
        synchronized (sLock) {
            mFilters = false;
            mSelection = null;
            mSelectionArgs = null;
        }
    }

    /**
     * Reads the filter fields under the lock, so the selection and its arguments always come from
     * the same setFilters call.
     */
    public Infos getQueryInfo(final long pPersonLocalId, final long startMillis, final long endMillis) {
        synchronized (sLock) {
            // The person local id and the millis range are encoded in the uri, not in the
            // selection.
            Uri personUri = ContentContract.Persons.calendarEventUri(pPersonLocalId, startMillis, endMillis);
            return !mFilters ? Infos.create(personUri) : Infos.create(personUri, mSelection, mSelectionArgs);
        }
    }

    /**
     * Holds everything a content query needs: uri, projection, selection, arguments and sort
     * order. Every create overload ends in the five-argument form, which always prefixes
     * SELECTION_IS_NOT_DELETED.
     */
    public static class Infos {

        private Uri mUri;
        private String[] mProjection;
        private String mSelection;
        private String[] mSelectionArgs;
        private String mSortOrder;

        private Infos(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            this.mUri = uri;
            this.mProjection = projection;
            this.mSelection = selection;
            this.mSelectionArgs = selectionArgs;
            this.mSortOrder = sortOrder;
        }

        public static Infos create(Uri uri) {
            // The not-deleted clause is passed as the extra selection. It is then prefixed again
            // by the overloads it calls, which leaves the condition itself unchanged.
            return create(uri, SELECTION_IS_NOT_DELETED, null);
        }

        public static Infos create(final Uri uri, final String selection, final String[] selectionArgs) {
            // Default order is by start time, with ties broken by title.
            return create(uri, PROJECTION, SELECTION_IS_NOT_DELETED + " AND " + selection, selectionArgs, "calendar_events.start_millis ASC,calendar_events.title ASC");
        }

        public static Infos create(final Uri uri, final String selection, final String[] selectionArgs, String sortOrder) {
            return create(uri, PROJECTION, SELECTION_IS_NOT_DELETED + " AND " + selection, selectionArgs, sortOrder);
        }


        public static Infos create(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, String sortOrder) {
            // The selection passed in is joined with " AND ", so it must be a complete SQL
            // condition on its own.
            return new Infos(uri, projection, SELECTION_IS_NOT_DELETED + " AND " + selection, selectionArgs, sortOrder);
        }

        public Uri getUri() {
            return mUri;
        }

        public void setUri(Uri uri) {
            this.mUri = uri;
        }

        public String[] getProjection() {
            return mProjection;
        }

        public void setProjection(String[] projection) {
            this.mProjection = projection;
        }

        public String getSelection() {
            return mSelection;
        }

        public void setSelection(String selection) {
            this.mSelection = selection;
        }

        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.mSelectionArgs = selectionArgs;
        }

        public String getSortOrder() {
            return mSortOrder;
        }

        public void setSortOrder(String sortOrder) {
            this.mSortOrder = sortOrder;
        }

        @Override
        public String toString() {
            // The toString output includes the selection arguments.
            return "QueryInfo{" +
                    "mUri=" + mUri +
                    ", mProjection=" + Arrays.toString(mProjection) +
                    ", mSelection='" + mSelection + '\'' +
                    ", mSelectionArgs=" + Arrays.toString(mSelectionArgs) +
                    ", mSortOrder='" + mSortOrder + '\'' +
                    '}';
        }
    }
}
