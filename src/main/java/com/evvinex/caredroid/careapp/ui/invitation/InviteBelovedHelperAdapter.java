/*
 * Backs the helper list with a cursor over the helper persons uri, turning each row into a Contact
 * for display or for a click. The two static factories build the loaders; both use
 * BelovedHelpersQuery's projection and name sort, but their selections and arguments differ.
 * newView inflates a row, and bindView restores a Contact through BelovedHelpersQuery.restore and
 * hands it to the static bindView, which fills the avatar and the name.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class InviteBelovedHelperAdapter extends BaseCursorAdapter {

    public InviteBelovedHelperAdapter(Context context) {
        super(context);
    }

    /**
     * Used by InviteBelovedFragment with the session person id: it lists non-beloved helpers and
     * leaves out the row whose helpers.id equals that id. COLLATE NOCASE puts "anna" before "Bob",
     * where plain byte order would put "Bob" first.
     */
    public static Loader createBelovedHelperAdapterLoader(Context context, String personId) {
        final String selectionArgs[] = {personId};
        return new ProviderSessionCursorLoader(context, ContentContract.Contacts.helperPersonsUri(), BelovedHelpersQuery.PROJECTION, BelovedHelpersQuery.SELECTION, selectionArgs, "best_name COLLATE NOCASE ASC");
    }

    /**
     * Takes a local id instead and applies INVITE_SELF_CARE_SELECTION, whose one placeholder is
     * helpers.person_local_id. The number is passed as its decimal string.
     */
    public static Loader createBelovedHelperAdapterLoader(Context context, long localId) {
        final String selectionArgs[] = {String.valueOf(localId)};
        return new ProviderSessionCursorLoader(context, ContentContract.Contacts.helperPersonsUri(), BelovedHelpersQuery.PROJECTION, BelovedHelpersQuery.INVITE_SELF_CARE_SELECTION, selectionArgs, "best_name COLLATE NOCASE ASC");
    }

    public static void bindView(View view, Context context, Contact contact) {
        final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_add_beloved_helper_avatar);
        // The avatar loads from the medium avatar value together with the contact's person local
        // id.
        avatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

        final String bestName = contact.getBestName();
        // A row whose contact_for_person_id equals the session person id shows the
        // menu_main_invite_yourself_name string instead of its best name. A null
        // contact_for_person_id makes equals return false, so the best name is shown.
        final String yourContactName = SessionController.getInstance().getPersonId().equals(contact.getContactForPersonId()) ? context.getString(R.string.menu_main_invite_yourself_name) : bestName;
        ViewUtils.setTextById(view, R.id.list_item_add_beloved_helper_name, yourContactName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getInflater().inflate(R.layout.list_item_add_beloved_helper, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Going through restore and the static bindView means list rows and click handling read
        // the same columns the same way.
        final Contact contact = BelovedHelpersQuery.restore(cursor);

        bindView(view, context, contact);
    }

    public static class BelovedHelpersQuery {
        /**
         * Matches beloved rows for the given helpers.person_local_id where helpers.id equals
         * helpers.person_id, excluding the session person.
         */
        public static final String INVITE_SELF_CARE_SELECTION = "is_beloved=1 AND helpers.person_local_id=? AND helpers.id=helpers.person_id"
                + " AND helpers.person_id!='" + SessionController.getInstance().getPersonId() + "'";
        public static final String SELECTION = "is_beloved=0 AND helpers.id!=?";
        public static final String[] PROJECTION = {
            "_id",
            "contacts.person_local_id",
            "contact_for_person_id",
            "avatar_medium",
            "best_name",
            "called_by",
        };

        /**
         * Indices into PROJECTION; reordering one without the other makes restore read the wrong
         * columns.
         */
        public static final int COLUMN_CONTACT_ID = 0;
        public static final int COLUMN_CONTACT_PERSON_LOCAL_ID = 1;
        public static final int COLUMN_CONTACT_CONTACT_FOR_PERSON_ID = 2;
        public static final int COLUMN_CONTACT_AVATAR_MEDIUM = 3;
        public static final int COLUMN_CONTACT_BEST_NAME = 4;
        public static final int COLUMN_CONTACT_CALLED_BY = 5;

        @NonNull
        public static Contact restore(@NonNull final Cursor cursor) {
            // The person local id goes to Contact.create, and the _id column becomes the contact's
            // local id; the other fields come from the same row.
            final Contact contact = Contact.create(cursor.getLong(COLUMN_CONTACT_PERSON_LOCAL_ID));
            contact.setLocalId(cursor.getLong(COLUMN_CONTACT_ID));
            contact.setContactForPersonId(cursor.getString(COLUMN_CONTACT_CONTACT_FOR_PERSON_ID));
            contact.setBestName(cursor.getString(COLUMN_CONTACT_BEST_NAME));
            contact.setCalledBy(cursor.getString(COLUMN_CONTACT_CALLED_BY));
            contact.setAvatarMedium(cursor.getString(COLUMN_CONTACT_AVATAR_MEDIUM));
            return contact;
        }
    }
}
