/*
 * Serves read-only SQL queries over the app's local care database to other components through a
 * content URI scheme under a single authority. query() matches the URI to an integer code and
 * passes it to buildSelection(), which picks the table or join, the projection map and any filters
 * taken from the URI path; plain table routes go on to buildSimpleSelection2(). query() then adds
 * the caller's selection, an optional GROUP BY and an optional limit, runs the query through
 * SelectionBuilder.query2 and ties the cursor to the requested URI for change notifications.
 * insert() and update() always throw. delete() accepts only the root content URI: it closes the
 * database helper and runs onCreate() again, which re-creates the singletons that query() reads.
 */
package com.evvinex.caredroid.careapp.content.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.ContentDatabaseHelper;
import com.evvinex.caredroid.careapp.content.ContentProjection;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.SelectionBuilder;

import java.util.Arrays;
import java.util.List;

import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.CALENDAR_EVENT;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.CAREGIVER_SETTINGS;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.COMMENT;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.CONTACT;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.HELPER;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.JOURNAL;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.NOTIFICATION;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.PERSON;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.SETTINGS;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.TODO;
import static com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType.UPLOAD;

/**
 * Keeps no per-request state: the URI table is static and built once, and every query reads its
 * database through the Content singleton set up in onCreate().
 */
public class CareAppProvider extends ContentProvider
{
    /**
     * Used only when buildSimpleSelection2 cannot parse a person id; the other log calls use the
     * literal "CZProvider" tag, so both tags must be enabled to see all output.
     */
    private static final String      tag          = CareAppProvider.class.getSimpleName();

    // UriMatcher stuff
    private static final int         CONTACTS     = 100;
    /**
     * Route codes only need to be distinct within each switch that reads them; two equal values
     * used in one switch would fail to compile as duplicate case labels. Hundreds mark the entity,
     * and the last digit tells a collection (0) from a single row (1).
     */
    private static final int         CONTACTS_ID  = 101;
    /**
     * MOCK gets a directory MIME type from getType(), but query() returns a null cursor for it, so
     * it never reads the database.
     */
    private static final int         MOCK         = 1;

    private static final int         DOSSIERS     = 200;
    private static final int         DOSSIERS_ID  = 201;

    private static final int         JOURNALS     = 300;
    private static final int         JOURNALS_ID  = 301;

    private static final int         COMMENTS     = 400;
    private static final int         COMMENTS_ID  = 401;

    private static final int         HELPERS      = 500;
    private static final int         HELPERS_ID   = 501;

    private static final int         NOTIFICATIONS    = 700;
    private static final int         NOTIFICATIONS_ID = 701;

    private static final int         INVITATIONS      = 800;
    private static final int         INVITATIONS_ID   = 801;

    private static final int         TODOS            = 900;
    private static final int         TODOS_ID         = 901;

    private static final int         UPLOADS          = 1100;
    private static final int         UPLOADS_ID       = 1101;

    private static final int         SUPPORTERS       = 1600;
    private static final int         SUPPORTERS_ID    = 1601;

    private static final int         CALENDAR_ENTRIES    = 1700;
    private static final int         CALENDAR_ENTRIES_ID = 1701;

    /**
     * These codes name joined or filtered views, not plain tables, so buildSelection handles them
     * itself instead of passing them to buildSimpleSelection2.
     */
    private static final int         CONTACTS_ALL                = 102;

    private static final int         JOURNALS_DETAILS            = 302;
    private static final int         JOURNALS_COMMENTS           = 303;

    private static final int         HELPERS_DETAILS             = 502;

    private static final int         NOTIFICATIONS_ALL           = 702;

    /**
     * Person routes use the 10–35 range, assigned out of order; only the values matter for
     * dispatch, never their order.
     */
    private static final int         PERSONS                      = 10;
    private static final int         PERSONS_ID                   = 12;
    private static final int         PERSONS_ID_DETAILS           = 13;
    private static final int         PERSONS_ID_HELPERS           = 17;
    private static final int         PERSONS_ID_DOSSIER           = 16;
    private static final int         PERSONS_ID_CONTACTS          = 14;
    private static final int         PERSONS_ID_NOTES             = 21;
    private static final int         PERSONS_ID_JOURNALS          = 15;
    private static final int         PERSONS_ID_MEDICS            = 18;
    private static final int         PERSONS_ID_NOTIFICATIONS     = 19;
    private static final int         PERSONS_ID_TODOS             = 20;
    private static final int         PERSONS_ID_SUPPORTER         = 27;
    private static final int         PERSONS_ID_UPLOADS           = 22;
    private static final int         PERSONS_ID_CALENDAR_EVENTS   = 28;

    private static final int         PERSONS_DETAILS              = 11;
    private static final int         PERSONS_DETAILS_EXT          = 30;

    private static final int         PERSONS_ID_AVATAR_INFOS      = 29;
    private static final int         PERSONS_ID_DETAILS_EXT       = 31;
    private static final int         PERSONS_ID_BELOVED           = 32;
    private static final int         PERSONS_ID_MEDICS_REMIND     = 33;
    private static final int         PERSONS_ID_MEDICS_INFOS      = 34;
    private static final int         PERSONS_ID_MEDICATION_REMINDERS = 35;

    /**
     * Built once in the static block below and then only read, by getType(), query() and
     * buildSimpleSelection2().
     */
    private static final UriMatcher  sUriMatcher;

    static
    {
        // A URI that no pattern matches makes match() return UriMatcher.NO_MATCH (-1), which every
        // switch here sends to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.evvinex.caredroid.careapp.aarp.rx.content";

        // Mock
        matcher.addURI(authority, "mock", MOCK);
        // Contacts
        matcher.addURI(authority, "contacts", CONTACTS);
        matcher.addURI(authority, "contacts/helpers/persons", CONTACTS_ALL);
        matcher.addURI(authority, "contacts/*", CONTACTS_ID);
        // Dossiers
        matcher.addURI(authority, "dossiers", DOSSIERS);
        matcher.addURI(authority, "dossiers/*", DOSSIERS_ID);
        // Journals
        matcher.addURI(authority, "journals", JOURNALS);
        matcher.addURI(authority, "journals/*", JOURNALS_ID);
        // A "*" matches exactly one path segment, so each deeper form such as /details and
        // /comments needs its own entry.
        matcher.addURI(authority, "journals/*/details", JOURNALS_DETAILS);
        matcher.addURI(authority, "journals/*/comments", JOURNALS_COMMENTS);
        // Comments
        matcher.addURI(authority, "comments", COMMENTS);
        matcher.addURI(authority, "comments/*", COMMENTS_ID);
        // Helpers
        matcher.addURI(authority, "helpers", HELPERS);
        matcher.addURI(authority, "helpers/*", HELPERS_ID);
        matcher.addURI(authority, "helpers/*/contact", HELPERS_DETAILS);
        // Notifications
        matcher.addURI(authority, "notifications", NOTIFICATIONS);
        matcher.addURI(authority, "notifications/all", NOTIFICATIONS_ALL);
        matcher.addURI(authority, "notifications/*", NOTIFICATIONS_ID);
        // Invitations
        matcher.addURI(authority, "invitations_", INVITATIONS);
        matcher.addURI(authority, "invitations_/*", INVITATIONS_ID);
        // Todos
        matcher.addURI(authority, "todos", TODOS);
        matcher.addURI(authority, "todos/*", TODOS_ID);
        // Uploads
        matcher.addURI(authority, "uploads", UPLOADS);
        matcher.addURI(authority, "uploads/*", UPLOADS_ID);
        // Supporters
        matcher.addURI(authority, "supporters", SUPPORTERS);
        matcher.addURI(authority, "supporters/*", SUPPORTERS_ID);
        // Calendar Events
        matcher.addURI(authority, "calendar_events", CALENDAR_ENTRIES);
        matcher.addURI(authority, "calendar_events/*", CALENDAR_ENTRIES_ID);

        // Persons
        matcher.addURI(authority, "persons", PERSONS);
        matcher.addURI(authority, "persons/contact", PERSONS_DETAILS);
        matcher.addURI(authority, "persons/contact_ext", PERSONS_DETAILS_EXT);
        matcher.addURI(authority, "persons/*", PERSONS_ID);
        matcher.addURI(authority, "persons/*/avatar_infos", PERSONS_ID_AVATAR_INFOS); // Id can be localId or id
        matcher.addURI(authority, "persons/*/contact", PERSONS_ID_DETAILS);
        matcher.addURI(authority, "persons/*/contact_ext", PERSONS_ID_DETAILS_EXT);
        matcher.addURI(authority, "persons/*/contacts/belong_beloved", PERSONS_ID_BELOVED);
        matcher.addURI(authority, "persons/*/contacts", PERSONS_ID_CONTACTS);
        matcher.addURI(authority, "persons/*/dossier", PERSONS_ID_DOSSIER);
        matcher.addURI(authority, "persons/*/helpers", PERSONS_ID_HELPERS);
        matcher.addURI(authority, "persons/*/journals", PERSONS_ID_JOURNALS);
        matcher.addURI(authority, "persons/*/medications", PERSONS_ID_MEDICS);
        matcher.addURI(authority, "persons/*/medications/with_reminders", PERSONS_ID_MEDICS_REMIND);
        matcher.addURI(authority, "persons/*/medications/with_match_reminders", PERSONS_ID_MEDICS_INFOS);
        matcher.addURI(authority, "persons/*/medication_reminders", PERSONS_ID_MEDICATION_REMINDERS);
        matcher.addURI(authority, "persons/*/notes", PERSONS_ID_NOTES);
        matcher.addURI(authority, "persons/*/notifications", PERSONS_ID_NOTIFICATIONS);
        matcher.addURI(authority, "persons/*/supporter", PERSONS_ID_SUPPORTER);
        matcher.addURI(authority, "persons/*/todos", PERSONS_ID_TODOS);
        matcher.addURI(authority, "persons/*/uploads", PERSONS_ID_UPLOADS);
        // The two trailing wildcards carry the window start and end. buildSelection reads them as
        // the last two path segments, so this pattern needs exactly that shape.
        matcher.addURI(authority, "persons/*/calendar_events/*/*", PERSONS_ID_CALENDAR_EVENTS);

        // Published only after every pattern is added, so readers never see a half-built matcher.
        sUriMatcher = matcher;
    }

    /**
     * Sets the persons/contacts join and its projection on the builder.
     *
     * @param builder Original builder.
     * @return Adjusted builder.
     */
    private static SelectionBuilder applyPersonContact(SelectionBuilder builder)
    {
        builder.setTable(ContentContract.Tables.personsContactsJoin);
        builder.setProjectionMap(ContentProjection.buildProjection(PERSON, CONTACT));
        return builder;
    }

    /**
     * Extends the persons/contacts view with the caregiver settings and settings projections.
     * PERSONS_DETAILS_EXT and PERSONS_ID_DETAILS_EXT use it, and so does the avatar route through
     * its own near-identical setup.
     */
    private static SelectionBuilder applyCaregiverSettings(SelectionBuilder builder)
    {
        builder.setTable(ContentContract.Tables.personsSettingsJoin);
        builder.setProjectionMap(ContentProjection.buildProjection(PERSON, CONTACT, CAREGIVER_SETTINGS, SETTINGS));
        return builder;
    }

    /**
     * Sets the journals join and its projection on the builder.
     *
     * @param builder Original builder.
     * @return Adjusted builder.
     */
    private static SelectionBuilder applyJournal(SelectionBuilder builder)
    {
        builder.setTable(ContentContract.Tables.journalsJoin);
        builder.setProjectionMap(ContentProjection.buildProjection(JOURNAL));
        return builder;
    }

    /**
     * Shared by the bare calendar routes in buildSimpleSelection2 and by the per-person
     * time-window route in buildSelection, so all three return the same columns.
     */
    private static SelectionBuilder applyCalendarEvent(SelectionBuilder builder)
    {
        builder.setTable(ContentContract.Tables.calendarEventsSettingsJoin);
        builder.setProjectionMap(ContentProjection.buildProjection(CALENDAR_EVENT));
        return builder;
    }

    /**
     * Creates the database helper and the Content singleton with a Context. query() later calls
     * Content.getInstance() without arguments, so this must run first. delete() calls it again
     * after closing the helper to re-create that state. Returning true tells Android the provider
     * loaded.
     */
    @Override
    public boolean onCreate()
    {
        ContentDatabaseHelper.getInstance(getContext());
        Content.getInstance(getContext());
        return true;
    }

    /**
     * Only the listed bare and single-row routes have MIME types. Every other code, including
     * matched join routes and NO_MATCH, falls through to the exception below.
     */
    @Override
    public String getType(Uri uri)
    {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MOCK:
            {
                return ContentContract.Mock.contentTypeDir;
            }
            // Persons
            case PERSONS:
            {
                return ContentContract.Persons.contentTypeDir;
            }
            case PERSONS_ID:
            {
                return ContentContract.Persons.contentTypeItem;
            }
            // Contacts
            case CONTACTS:
            {
                return ContentContract.Contacts.contentTypeDir;
            }
            case CONTACTS_ID:
            {
                return ContentContract.Contacts.contentTypeItem;
            }

            // Calendar Events
            case CALENDAR_ENTRIES:
            {
                return ContentContract.CalendarEvents.contentTypeDir;
            }

            case CALENDAR_ENTRIES_ID:
            {
                return ContentContract.CalendarEvents.contentTypeItem;
            }

            // Dossiers
            case DOSSIERS:
            {
                return ContentContract.Dossiers.contentTypeDir;
            }
            case DOSSIERS_ID:
            {
                return ContentContract.Dossiers.contentTypeItem;
            }

            // Journals
            case JOURNALS:
            {
                return ContentContract.Journals.contentTypeDir;
            }
            case JOURNALS_ID:
            {
                return ContentContract.Journals.contentTypeItem;
            }

            // Comments
            case COMMENTS:
            {
                return ContentContract.Comments.contentTypeDir;
            }
            case COMMENTS_ID:
            {
                return ContentContract.Comments.contentTypeItem;
            }

            case HELPERS:
            {
                return ContentContract.Helpers.contentTypeDir;
            }
            case HELPERS_ID:
            {
                return ContentContract.Helpers.contentTypeItem;
            }
            case NOTIFICATIONS:
            {
                return ContentContract.Notifications.contentTypeDir;
            }
            case NOTIFICATIONS_ID:
            {
                return ContentContract.Notifications.contentTypeItem;
            }
            case INVITATIONS:
            {
                return ContentContract.Invitations.contentTypeDir;
            }
            case INVITATIONS_ID:
            {
                return ContentContract.Invitations.contentTypeItem;
            }
            case TODOS:
            {
                return ContentContract.Todos.contentTypeDir;
            }
            case TODOS_ID:
            {
                return ContentContract.Todos.contentTypeItem;
            }
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Writes are not accepted through this provider. Any caller that uses insert() gets an
     * UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("insert(): " + uri);
    }

    /**
     * Like insert(), update() always throws, whatever the URI or values.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("update(): " + uri);
    }

    /**
     * Only the exact root content URI is accepted, compared as a string. A null URI returns 0
     * without any notification, and any other URI throws before observers are notified.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int rowsDeleted = 0;
        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "delete(): uri=" + uri);
        }
        if (uri != null) {
            final String str = uri.toString();
            // Exact string equality is required, so a root URI with a trailing slash, extra
            // segment or query parameter goes to the throwing branch.
            if (TextUtils.equals(str, CareDroidAuthorities.contentUri.toString())) {
                // Full database clear
                // Will reset and rebuild the database
                ContentDatabaseHelper.getInstance(getContext())
                                     .close();
                // Reuses onCreate() so the helper and Content singletons are re-created with the
                // same Context that the later queries will read through.
                onCreate();
                // A fixed marker meaning the reset happened, not a count of deleted rows.
                rowsDeleted = 1;
            } else {
                throw new UnsupportedOperationException("update(): " + uri);
            }
            // Tells observers of the root URI to reload; the final false asks ContentResolver not
            // to start a network sync for this change.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return rowsDeleted;
    }

    /**
     * Each route builds its SelectionBuilder first, then adds the caller's selection and
     * arguments, then grouping, and finally runs query2 with the caller's projection, sort order
     * and optional limit.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        final Cursor cursor;
        // Reads the database through the Content singleton, so this fails if onCreate() has not
        // set it up.
        final SQLiteDatabase db = Content.getInstance().getDatabaseHelper().getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider",
                    "query(): uri=" + uri + ", match=" + match + ", projection=" + Arrays.toString(projection));
        }
        final String limit = uri.getQueryParameter("limit");
        switch (match) {
            // Returns a null cursor, which skips the notification registration below.
            case MOCK:
                cursor = null;
                break;
            // The person/contact joins can give several rows per person, so grouping on the
            // qualified person local id returns one row per person. The group_by parameter is
            // ignored on these routes.
            case PERSONS_DETAILS_EXT:
            case PERSONS_DETAILS:
            {
                final SelectionBuilder builder = buildSelection(uri, match);
                builder.where(selection, selectionArgs)
                       .groupBy(ContentContract.Qualified.personsLocalIdRef);
                cursor = builder.query2(db, projection, null, null, sortOrder, limit);
                break;
            }
            // Groups the helpers/contacts/persons join by contacts.person_local_id, giving one row
            // per contact person.
            case CONTACTS_ALL:
            {
                final SelectionBuilder builder = buildSelection(uri, match);
                builder.where(selection, selectionArgs)
                       .groupBy("contacts.person_local_id");
                cursor = builder.query2(db, projection, null, null, sortOrder, limit);
                break;
            }
            default:
            {
                // Any code not handled in buildSelection, including an unmatched URI (-1), reaches
                // its default branch and throws UnsupportedOperationException before the database
                // is queried.
                final SelectionBuilder builder = buildSelection(uri, match).where(selection, selectionArgs);
                // Lets callers of the remaining routes choose a GROUP BY through a query
                // parameter; an absent or empty value leaves the query ungrouped.
                final String groupBy = uri.getQueryParameter("group_by");
                if (!TextUtils.isEmpty(groupBy)) {
                    builder.groupBy(groupBy);
                }
                cursor = builder.query2(db, projection, null, null, sortOrder, limit);
            }
        }
        // Registers the cursor on the exact requested URI, so a notifyChange for that URI, such as
        // the root notification sent by delete(), can trigger a reload.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Apply the given {@link android.net.Uri} to a {@link SelectionBuilder}, filtering results
     * based the incoming URI pattern. Follows the given URI PATH segments to define which projection
     * to apply and which tables to joins.
     *
     * @param uri   The {@link android.net.Uri} to apply.
     * @param match The {@link android.net.Uri} match result.
     * @return The resulting {@link com.evvinex.caredroid.careapp.utils.SelectionBuilder} for querying data.
     */
    private SelectionBuilder buildSelection(Uri uri, final int match)
    {
        // Routes that only set a table and projection leave this first builder as it is; the plain
        // table routes replace it with the one returned by buildSimpleSelection2.
        SelectionBuilder selection = new SelectionBuilder();
        switch (match)
        {
            case PERSONS:
            case PERSONS_ID:
            // Contacts
            case CONTACTS:
            case CONTACTS_ID:
            // Dossiers
            case DOSSIERS:
            case DOSSIERS_ID:
            // Journals
            case JOURNALS:
            case JOURNALS_ID:
            // Comments
            case COMMENTS:
            case COMMENTS_ID:
            case HELPERS:
            case HELPERS_ID:
            case NOTIFICATIONS:
            case NOTIFICATIONS_ID:
            case INVITATIONS:
            case INVITATIONS_ID:
            case TODOS:
            case TODOS_ID:
            // Calendar Events
            case CALENDAR_ENTRIES:
            case CALENDAR_ENTRIES_ID:
            case UPLOADS_ID:
            case UPLOADS:
                // buildSimpleSelection2 matches the URI again itself instead of taking the code
                // passed in here, so both must read the same sUriMatcher.
                selection = buildSimpleSelection2(uri);
                break;

            case PERSONS_ID_CALENDAR_EVENTS:
            {
                // For …/persons/7/calendar_events/1000/2000, start is "1000" and end is "2000",
                // the last two segments.
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                final List<String> segments = uri.getPathSegments();
                final String start  = segments.get(segments.size() - 2);
                final String end    = segments.get(segments.size() - 1);

                // Keeps events that overlap the window. With start 1000 and end 2000, an event
                // from 500 to 1500 passes (1500>=1000 and 500<=2000), while one from 2500 to 3000
                // fails 2500<=2000. The bounds are bound as string arguments.
                selection = applyCalendarEvent(selection)
                    .where("end_millis>=? AND start_millis<=?", start, end);
                // When ContentContract.isUnsetId reports the person id as unset, the window filter
                // alone applies and events of every person are returned.
                if (!ContentContract.isUnsetId(personId)) {
                    selection.where("calendar_events.person_local_id=?", personId);
                }
                break;
            }

            case PERSONS_ID_CONTACTS:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection.setTable(ContentContract.Tables.personsContactsJoin);
                // Only the person projection is mapped, although the join also brings in contact
                // rows.
                selection.setProjectionMap(ContentProjection.buildProjection(ContentProjection.ProjectionType.PERSON));
                // Add selection based on given contact LocalId
                if (!ContentContract.isUnsetId(personId)) {
                    selection.where("contacts.person_local_id=?",
                            personId);
                }
                break;
            }
            case PERSONS_ID_DOSSIER:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection.setTable(ContentContract.Tables.dossiersPersonsJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(ContentProjection.ProjectionType.PERSON,
                                ContentProjection.ProjectionType.DOSSIER));
                selection = selection.where("dossiers.person_local_id=?", personId);
                break;
            }
            case PERSONS_ID_DETAILS:
            {
                // The person segment is read with the contacts helper, and the result is compared
                // with the qualified person local id.
                final String personId = ContentContract.Contacts.getContactIdFromUri(uri);
                selection = applyPersonContact(selection).where(ContentContract.Qualified.personsLocalIdRef + "=?", personId);
                break;
            }
            case PERSONS_DETAILS:
            {
                selection = applyPersonContact(selection);
                break;
            }
            case PERSONS_DETAILS_EXT:
            {
                selection = applyCaregiverSettings(selection);
                break;
            }
            case PERSONS_ID_DETAILS_EXT:
            {
                final String personId = ContentContract.Contacts.getContactIdFromUri(uri);
                selection = applyCaregiverSettings(selection);
                // IntExt.isPositive decides how the segment is read: an accepted value is taken as
                // a local person id, and any other value is matched against
                // contacts.contact_for_person_id as a remote id.
                if (IntExt.isPositive(personId))
                {
                    // Local id specified
                    selection.where(ContentContract.Qualified.personsLocalIdRef + "=?", personId);
                } else {
                    // Remote id specified
                    selection.where("contacts.contact_for_person_id=?", personId);
                }
                break;
            }
            case PERSONS_ID_AVATAR_INFOS:
            {
                final String personId = ContentContract.Persons.getPersonIdFromUri(uri);
                selection.setTable(ContentContract.Tables.personsSettingsJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(ContentProjection.ProjectionType.PERSON,
                        ContentProjection.ProjectionType.CONTACT,
                        ContentProjection.ProjectionType.CAREGIVER_SETTINGS));
                // Uses the same local-or-remote split as the contact_ext route, but the remote
                // branch compares against the qualified persons id column instead of the contacts
                // column.
                if (IntExt.isPositive(personId))
                {
                    // Local id specified
                    selection.where(ContentContract.Qualified.personsLocalIdRef + "=?",
                            personId);
                } else {
                    // Remote id specified
                    selection.where(ContentContract.Qualified.personsIdRef + "=?",
                            personId);
                }
                break;
            }

            case PERSONS_ID_BELOVED:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection.setTable(ContentContract.Tables.personsBelovedJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(ContentProjection.ProjectionType.PERSON));
                // Without a set person id the beloved join is returned unfiltered.
                if (!ContentContract.isUnsetId(personId))
                {
                    selection.where("person_contact.person_local_id=?",
                            personId);
                }
                break;
            }

            case PERSONS_ID_HELPERS:
            {
                final String personId = ContentContract.Helpers.getHelperIdFromUri(uri);
                selection.setTable(ContentContract.Tables.helpersPersonsJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(HELPER, PERSON));
                // The id comes from the helpers helper but is compared with
                // helpers.person_local_id, so the path segment is treated as a person's local id.
                selection = selection.where("helpers.person_local_id=?", String.valueOf(personId));
                break;
            }

            case PERSONS_ID_JOURNALS:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection = applyJournal(selection)
                        .where("journals.person_local_id=?", personId);
                break;
            }

            case PERSONS_ID_UPLOADS:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection.setTable("uploads");
                selection.setProjectionMap(ContentProjection.buildProjection(UPLOAD));
                if (!ContentContract.isUnsetId(personId)) {
                    selection.where("uploads.person_local_id=?", personId);
                }
                break;
            }

            case PERSONS_ID_TODOS:
            {
                final String personId = ContentContract.Persons.getPersonIdFromPath(uri);
                selection.setTable("todos");
                selection.setProjectionMap(ContentProjection.buildProjection(TODO));
                // Add selection based on given LocalId Person if applicable
                if (!ContentContract.isUnsetId(personId)) {
                    selection.where(ContentContract.Qualified.todosPersonLocalIdRef + "=?",
                            personId);
                }
                break;
            }

            // Only sets the three-way join and its projection; query() adds the grouping, and any
            // filtering comes from the caller's selection.
            case CONTACTS_ALL:
            {
                selection.setTable(ContentContract.Tables.helpersContactsPersonsJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(CONTACT, HELPER, PERSON));
                break;
            }
            case JOURNALS_DETAILS:
            {
                final String journalId = ContentContract.Journals.getJournalIdFromUri(uri);
                selection = applyJournal(selection)
                        .where("journals._id=?", journalId);
                break;
            }
            // Returns comments joined with their authors, limited to the journal entry whose local
            // id is in the path.
            case JOURNALS_COMMENTS:
            {
                final String journalId = ContentContract.Journals.getJournalIdFromUri(uri);
                // Add comments for this journal entry only
                selection.setTable(ContentContract.Tables.commentsAuthorJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(COMMENT));
                selection = selection.where("comments.journal_entry_local_id=?", journalId);
                break;
            }
            case HELPERS_DETAILS:
            {
                final String helperId = ContentContract.Helpers.getHelperKey(uri);
                selection.setTable(ContentContract.Tables.helpersContactsJoin);
                selection.setProjectionMap(ContentProjection.buildProjection(HELPER, CONTACT));
                selection = selection.where("helpers.person_local_id=?", helperId);
                break;
            }
            case NOTIFICATIONS_ALL:
            {
                // Returns the whole notifications table with a projection map and no filter,
                // unlike notifications/<id>, which selects one row.
                selection.setTable(ContentContract.Tables.notificationsTable);
                selection.setProjectionMap(ContentProjection.buildProjection(NOTIFICATION));
                break;
            }

            default:
            {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return selection;
    }

    /**
     * Single-table routes get only a table name and, for *_ID forms, an _id filter; only the
     * calendar routes also set a projection map, through applyCalendarEvent.
     */
    private static SelectionBuilder buildSimpleSelection2(Uri uri)
    {
        final SelectionBuilder selection = new SelectionBuilder();
        // Matches the URI again instead of taking a code, so callers pass only the URI; from
        // buildSelection every code that can arrive here has a case below.
        final int match = sUriMatcher.match(uri);
        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "buildSimpleSelection(): match=" + match + ", uri=" + uri);
        }
        switch (match)
        {
            // Persons
            case PERSONS:
            {
                selection.setTable("persons");
                break;
            }
            case PERSONS_ID:
            {
                try
                {
                    // ContentUris.parseId parses the last segment as a long, so persons/007
                    // becomes _id=7. A non-numeric segment throws, which here is caught and logged
                    // instead of passed on.
                    final long personId = ContentUris.parseId(uri);
                    selection.setTable("persons")
                            .where("_id=?", String.valueOf(personId));
                } catch (Exception e)
                {
                    Log.e(tag, "uri=" + uri);
                    // A malformed id falls back to the todos table
                    selection.setTable("todos");
                }
                break;
            }
            // Contacts
            case CONTACTS:
            {
                selection.setTable("contacts");
                break;
            }
            case CONTACTS_ID:
            {
                // The rest of the *_ID cases have no try/catch, so a non-numeric last segment such
                // as contacts/abc sends a NumberFormatException up through query() to the caller.
                final long contactId = ContentUris.parseId(uri);
                selection.setTable("contacts")
                        .where("_id=?", String.valueOf(contactId));
                break;
            }

            // Calendar entries
            case CALENDAR_ENTRIES:
            {
                // Bare calendar queries use the settings join and projection map, not a plain
                // table as the other collection routes do.
                applyCalendarEvent(selection);
                break;
            }
            case CALENDAR_ENTRIES_ID:
            {
                final long entryId = ContentUris.parseId(uri);
                applyCalendarEvent(selection).where("calendar_events._id=?", String.valueOf(entryId));
                break;
            }

            // Dossiers
            case DOSSIERS:
            {
                selection.setTable("dossiers");
                break;
            }
            case DOSSIERS_ID:
            {
                final long dossierId = ContentUris.parseId(uri);
                selection.setTable("dossiers")
                        .where("_id=?", String.valueOf(dossierId));
                break;
            }
            // Journals
            case JOURNALS:
            {
                selection.setTable("journals");
                break;
            }
            case JOURNALS_ID:
            {
                final long journalId = ContentUris.parseId(uri);
                selection.setTable("journals")
                        .where("_id=?", String.valueOf(journalId));
                break;
            }
            // Comments
            case COMMENTS:
            {
                selection.setTable("comments");
                break;
            }
            case COMMENTS_ID:
            {
                final long commentId = ContentUris.parseId(uri);
                selection.setTable("comments")
                        .where("_id=?", String.valueOf(commentId));
                break;
            }
            case HELPERS:
            {
                selection.setTable("helpers");
                break;
            }
            case HELPERS_ID:
            {
                final long helperId = ContentUris.parseId(uri);
                selection.setTable("helpers")
                        .where("_id=?", String.valueOf(helperId));
                break;
            }
            case NOTIFICATIONS:
            {
                selection.setTable("notifications");
                break;
            }
            case NOTIFICATIONS_ID:
            {
                final long notificationId = ContentUris.parseId(uri);
                selection.setTable("notifications")
                        .where("_id=?", String.valueOf(notificationId));
                break;
            }
            case INVITATIONS:
            {
                selection.setTable("invitations");
                break;
            }
            case INVITATIONS_ID:
            {
                // Parsing to a long and back to a string normalizes the id before binding, so
                // invitations_/0042 selects _id 42.
                final long invitationId = ContentUris.parseId(uri);
                selection.setTable("invitations")
                        .where("_id=?", String.valueOf(invitationId));
                break;
            }
            case TODOS:
            {
                selection.setTable("todos");
                break;
            }
            case TODOS_ID:
            {
                final long todoId = ContentUris.parseId(uri);
                selection.setTable("todos")
                        .where("_id=?", String.valueOf(todoId));
                break;
            }
            case UPLOADS:
            {
                selection.setTable("uploads");
                break;
            }
            case UPLOADS_ID:
            {
                final long uploadId = ContentUris.parseId(uri);
                selection.setTable("uploads")
                        .where("_id=?", String.valueOf(uploadId));
                break;
            }
            default:
            {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return selection;
    }
}
