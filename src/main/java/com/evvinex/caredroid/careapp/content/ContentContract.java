/*
 * Collects the static naming pieces the content layer shares: MIME type strings, content URIs,
 * table-qualified column names and SQL join fragments. Each nested entity class builds its base
 * URI once by appending one path segment to CareDroidAuthorities.CONTENT_URI. It derives sub-URIs
 * by appending a local id and fixed segments, and some classes read an id back as path segment
 * index 1. The Tables constants are FROM clauses assembled from leftOuterJoin and leftOuterJoinAs,
 * while Qualified holds names built by qualifiedColumn. No member holds per-instance state, so
 * everything is used statically.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidAuthorities;

public class ContentContract
{
    /**
     * Private so the contract is only reached through its static members and nested types.
     */
    private ContentContract()
    {
    }

    /**
     * Prepends "/vnd." and joins prefix and name with a dot, so
     * contentType("vnd.android.cursor.dir", "helpers") yields
     * "/vnd.vnd.android.cursor.dir.helpers". Every contentTypeDir and contentTypeItem constant
     * below is built this way.
     */
    public static String contentType(final String prefix, final String name)
    {
        return ("/vnd." + prefix + "." + name);
    }

    /**
     * Counts an id as unset only when it parses to -1. Null or empty text returns false, and so
     * does any other number.
     */
    public static boolean isUnsetId(String id)
    {
        boolean isUnset = false;

        // TextUtils.isEmpty covers both null and "", so neither reaches the parse.
        if (TextUtils.isEmpty(id) == false)
        {
            // The parsed Integer is unboxed and widened for the comparison with -1L. Text that is
            // not an int, such as "abc" or a value beyond the int range, throws
            // NumberFormatException out of this method.
            isUnset = (Integer.valueOf(id) == -1L);
        }

        return isUnset;
    }

    /**
     * Table-prefixed column names for queries over the joins in Tables. There the same column
     * name, such as _id or person_local_id, exists in several joined tables and must be told
     * apart.
     */
    public interface Qualified
    {
        public final static String personsLocalIdRef            = ContentContract.qualifiedColumn("persons", "_id");
        public final static String personsIdRef                 = ContentContract.qualifiedColumn("persons", "id");
        public final static String settingsLocalIdRef           = ContentContract.qualifiedColumn("settings", "_id");
        public final static String settingsIdRef                = ContentContract.qualifiedColumn("settings", "id");
        public final static String settingsPersonIdRef          = ContentContract.qualifiedColumn("settings", "person_id");
        public final static String settingsPersonLocalIdRef     = ContentContract.qualifiedColumn("settings", "person_local_id");
        public final static String todosPersonLocalIdRef        = ContentContract.qualifiedColumn("todos", "person_local_id");
    }

    /**
     * Ready-made FROM clauses: the base table name followed by one or more join fragments. They
     * rely on each fragment starting with a space, so plain concatenation gives valid SQL.
     */
    public interface Tables {
        /**
         * Expands to "persons LEFT OUTER JOIN contacts ON persons._id=contacts.person_local_id ",
         * which keeps every person row even without a matching contact.
         */
        String personsContactsJoin = "persons" + ContentContract.leftOuterJoin("persons", "contacts", "_id", "person_local_id");
        String helpersPersonsJoin = "helpers" + ContentContract.leftOuterJoin("helpers", "persons", "person_local_id", "_id");
        String helpersContactsJoin = "helpers" + ContentContract.leftOuterJoin("helpers", "contacts", "id", "contact_for_person_id");
        /**
         * The second fragment starts from contacts, so it links each helper's contact row onward
         * to that contact's person. Its left side must be the table brought in by the first
         * fragment.
         */
        String helpersContactsPersonsJoin = "helpers" + ContentContract.leftOuterJoin("helpers", "contacts", "id", "contact_for_person_id")+ ContentContract.leftOuterJoin("contacts", "persons", "person_local_id", "_id");
        /**
         * Joins contacts twice, each under its own alias, so columns from the two copies can be
         * selected as person_contact.x and beloved_belong_person_contact.x. Without aliases the
         * same table could not appear twice.
         */
        String personsBelovedJoin = "persons" + ContentContract.leftOuterJoinAs("persons", "contacts", "_id", "person_contact", "person_local_id")+ ContentContract.leftOuterJoinAs("persons", "contacts", "_id", "beloved_belong_person_contact", "person_local_id");
        /**
         * Chains three joins: persons to contacts, contacts to caregiver_settings on
         * person_local_id, then persons to settings. One query can then return a person with its
         * contact and both kinds of settings.
         */
        String personsSettingsJoin = "persons" + ContentContract.leftOuterJoin("persons", "contacts", "_id", "person_local_id")+ ContentContract.leftOuterJoin("contacts", "caregiver_settings", "person_local_id", "person_local_id")+ ContentContract.leftOuterJoin("persons", "settings", "_id", "person_local_id");
        String calendarEventsSettingsJoin = "calendar_events" + ContentContract.leftOuterJoinAs("calendar_events", "caregiver_settings", "person_local_id", "calendar_event_caregiver_settings", "person_local_id");
        String dossiersPersonsJoin = "dossiers" + ContentContract.leftOuterJoin("dossiers", "persons", "person_local_id", "_id");
        String commentsAuthorJoin = "comments" + ContentContract.leftOuterJoinAs("comments", "contacts", "author_id", "comments_author_contact", "contact_for_person_id");
        /**
         * Joins contacts twice under separate aliases, once for the journal's person and once for
         * its author, both matched on contact_for_person_id.
         */
        String journalsJoin = "journals" + ContentContract.leftOuterJoinAs("journals", "contacts", "person_id", "journals_person_contact", "contact_for_person_id")+ ContentContract.leftOuterJoinAs("journals", "contacts", "author_id", "journals_author_contact", "contact_for_person_id");
        String notificationsTable = "notifications" + ContentContract.leftOuterJoinAs("notifications", "contacts", "avatar_person_id", "notifications_contact", "contact_for_person_id");
    }

    /**
     * Builds an aliased join whose ON clause refers to the alias rather than the table name. For
     * ("calendar_events", "caregiver_settings", "person_local_id",
     * "calendar_event_caregiver_settings", "person_local_id") it yields " LEFT OUTER JOIN
     * caregiver_settings AS calendar_event_caregiver_settings ON
     * calendar_events.person_local_id=calendar_event_caregiver_settings.person_local_id". Unlike
     * leftOuterJoin, it adds no trailing space.
     */
    public static String leftOuterJoinAs(String table, String joinTable, String joinColumnFrom, String joinAs, String joinColumnTo)
    {
        return " LEFT OUTER JOIN " + joinTable + " AS " + joinAs + " ON " + table + "." + joinColumnFrom + "=" + joinAs + "." + joinColumnTo;
    }

    /**
     * Builds an unaliased join with a leading and a trailing space. For example, ("dossiers",
     * "persons", "person_local_id", "_id") yields " LEFT OUTER JOIN persons ON
     * dossiers.person_local_id=persons._id ".
     */
    public static String leftOuterJoin(String table, String joinTable, String onColumnFrom, String onColumnTo)
    {
        return " LEFT OUTER JOIN " + joinTable + " ON " + table + "." + onColumnFrom + "=" + joinTable + "." + onColumnTo + " ";
    }

    /**
     * For example, ("settings", "person_id") gives "settings.person_id".
     */
    public static String qualifiedColumn(String table, String column)
    {
        return (table + "." + column);
    }

    /**
     * Helpers
     */

    public static class Helpers
    {
        /**
         * Base URI for helpers, built once at class initialization from the shared authority URI;
         * the helper sub-URIs start from it.
         */
        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("helpers").build();

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "helpers");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "helpers");

        /**
         * Returns the second path segment (index 1) as text, without parsing it, so a URI with
         * path /helpers/42/contact yields "42". A URI with fewer than two segments throws
         * IndexOutOfBoundsException.
         */
        public static String getHelperIdFromUri(Uri uri)
        {
            return (uri.getPathSegments().get(1));
        }

        /**
         * Appends the local id and then "contact", so local id 7 adds /7/contact after the helpers
         * segment.
         */
        public static Uri helperContactUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("contact").build();
        }

        /**
         * The key is exactly the raw text returned by getHelperIdFromUri.
         */
        public static String getHelperKey(Uri uri) {
            String helperId = getHelperIdFromUri(uri);
            return helperId;
        }
    }

    /**
     * CalendarEvents
     */

    public static class CalendarEvents
    {
        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("calendar_events").build();

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "calendar_events");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "calendar_events");

        /**
         * ContentUris.withAppendedId adds the id as one more path segment, so id 5 adds /5 after
         * calendar_events.
         */
        public static Uri calendarEventUriById(long id)
        {
            return ContentUris.withAppendedId(contentUri, id);
        }

    }

    /**
     * Dossiers
     */

    public static class Dossiers
    {
        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("dossiers").build();

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "dossiers");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "dossiers");
    }

    /**
     * Todos
     */

    public static class Todos
    {
        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "todos");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "todos");

        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("todos").build();
    }

    /**
     * Persons
     */

    public static class Persons
    {
        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "persons");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "persons");

        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("persons").build();

        /**
         * Returns path segment index 1 unparsed. getPersonIdFromUri below reads the same segment,
         * so both give the same value for any URI.
         */
        public static String getPersonIdFromPath(Uri uri)
        {
            return (uri.getPathSegments().get(1));
        }

        public static String getPersonIdFromUri(Uri uri)
        {
            return (uri.getPathSegments().get(1));
        }

        /**
         * Collection-level URI with contact directly after the persons segment and no id.
         */
        public static Uri contactUri()
        {
            return contentUri.buildUpon().appendPath("contact").build();
        }

        public static Uri personContactUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("contact").build();
        }

        public static Uri personContactExtUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("contact_ext").build();
        }

        /**
         * Same shape as personContactExtUri, but the id is taken as text, so any string can fill
         * the position where the local id would go.
         */
        public static Uri personContactExtUriById(String id)
        {
            return contentUri.buildUpon().appendPath(id).appendPath("contact_ext").build();
        }

        public static Uri dossierUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("dossier").build();
        }

        public static Uri personContactsUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("contacts").build();
        }

        /**
         * Nests one level deeper than personContactsUri: the local id, then contacts, then
         * belong_beloved.
         */
        public static Uri belongBelovedUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("contacts").appendPath("belong_beloved").build();
        }

        public static Uri personJournalsUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("journals").build();
        }

        public static Uri personTodosUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("todos").build();
        }

        public static Uri personUploadsUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("uploads").build();
        }

        /**
         * Encodes three numbers as path segments around calendar_events. For (3, 20, 1) the path
         * continues /3/calendar_events/20/1, so day and period are the last two segments, in that
         * order.
         */
        public static Uri calendarEventUri(long id, long day, long period)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(id)).appendPath("calendar_events").appendPath(String.valueOf(day)).appendPath(String.valueOf(period)).build();
        }

        /**
         * Accepts any object and renders it with String.valueOf, so a Long, a String or null
         * (which becomes the text "null") can fill the id segment.
         */
        public static Uri avatarInfosUri(Object id)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(id)).appendPath("avatar_infos").build();
        }

        /**
         * Collection-level URI with contact_ext directly after the persons segment and no id.
         */
        public static Uri contactExtUri()
        {
            return contentUri.buildUpon().appendPath("contact_ext").build();
        }
    }

    /**
     * Journals
     */

    public static class Journals
    {
        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "journals");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "journals");

        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("journals").build();

        /**
         * Returns path segment index 1 unparsed, the same position the other parsers here read.
         */
        public static String getJournalIdFromUri(Uri uri)
        {
            return (uri.getPathSegments().get(1));
        }

        /**
         * Appends the journal's local id and then details; commentsUri below follows the same
         * pattern with comments.
         */
        public static Uri detailsUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("details").build();
        }

        public static Uri commentsUri(long localId)
        {
            return contentUri.buildUpon().appendPath(String.valueOf(localId)).appendPath("comments").build();
        }
    }

    /**
     * Comments
     */

    public static class Comments
    {
        static
        {
            CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("comments").build();
        }

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "comments");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "comments");
    }

    /**
     * Invitations
     */

    public static class Invitations
    {
        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "invitations");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "invitations");

        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("invitations").build();
    }

    /**
     * Contacts
     */

    public static class Contacts
    {
        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "contacts");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "contacts");

        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("contacts").build();

        /**
         * Returns path segment index 1 as text, without parsing.
         */
        public static String getContactIdFromUri(Uri uri)
        {
            return (uri.getPathSegments().get(1));
        }

        /**
         * Appends the local id directly, so contact 12 adds /12 after the contacts segment.
         */
        public static Uri contactUri(long localId)
        {
            return ContentUris.withAppendedId(contentUri, localId);
        }

        /**
         * Fixed collection path, helpers then persons after the contacts segment, with no id.
         */
        public static Uri helperPersonsUri()
        {
            return contentUri.buildUpon().appendPath("helpers").appendPath("persons").build();
        }
    }

    /**
     * Notifications
     */

    public static class Notifications
    {
        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("notifications").build();

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "notifications");
        public static final String contentTypeItem = contentType("vnd.android.cursor.item", "notifications");

        /**
         * Adds the fixed segment all after notifications.
         */
        public static Uri allUri() {
            return contentUri.buildUpon().appendPath("all").build();
        }
    }

    /**
     * Mock
     */

    public static class Mock
    {
        static
        {
            CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("mock").build();
        }

        public static final String contentTypeDir = contentType("vnd.android.cursor.dir", "mock");
    }

    /**
     * Uploads
     */

    public static class Uploads
    {
        private static Uri contentUri = CareDroidAuthorities.CONTENT_URI.buildUpon().appendPath("uploads").build();

        static
        {
            contentType("vnd.android.cursor.dir", "uploads");
            contentType("vnd.android.cursor.item", "uploads");
        }

        /**
         * Appends the local id as the final segment through ContentUris, so 9 adds /9 after
         * uploads.
         */
        public static Uri buildUploadUri(long localId)
        {
            return ContentUris.withAppendedId(contentUri, localId);
        }

    }
}
