/*
 * Lists a person's helpers from a cursor and passes taps on each row to an item-click listener. A
 * caller builds the cursor loader with createLoader, whose projection order is mirrored by the
 * column constants in HelpersQuery. bindView then reads those columns by index to fill the avatar,
 * the names, one phone number and one email. Each row's clickable area carries its cursor position
 * as a tag, which onClick turns back into an onItemClick call with that row's id.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class ShareWithAdapter extends BaseCursorAdapter implements View.OnClickListener
{
    //======================================================================================================================
    // Constants
    //======================================================================================================================

    private static final String TAG = ShareWithAdapter.class.getSimpleName();

    //======================================================================================================================
    // Loaders
    //======================================================================================================================

    public static final int PERSON_LOADER_ID = Authorities.loaderId(TAG, "personLoader");
    public static final int HELPERS_LIST_LOADER_ID = Authorities.loaderId(TAG, "helpersListLoader");
    /**
     * Projection and column indexes must stay in step: each COLUMN_ constant is the index of its
     * name in PROJECTION, so inserting a column shifts every later index.
     */
    public interface HelpersQuery
    {
        String[] PROJECTION = {
                // Helper infos
                "_id",                          // 0
                "id",                           // 1
                "person_id",                    // 2

                // Helper's Contact infos
                "contacts.person_local_id",     // 3
                "contact_for_person_id",        // 4
                "contacts._id",                 // 5
                "best_name",                    // 6
                "name",                         // 7
                "phone_number_cell",            // 8
                "phone_number_home",            // 9
                "phone_number_work",            // 10
                "email_address_home",           // 11
                "email_address_work",           // 12
                "address",                      // 13
                "avatar_medium",                // 14
        };

        /**
         * Excludes the helper whose server id matches the single selection argument; createLoader
         * passes the account id there.
         */
        String SELECTION = "helpers.id!=?";

        // Helper infos
        int COLUMN_HELPER_LOCAL_ID = 0;
        int COLUMN_HELPER_SERVER_ID = 1;
        int COLUMN_HELPER_PERSON_SERVER_ID = 2;

        // Helper's Contact infos
        int COLUMN_CONTACT_PERSON_ID = 3;
        int COLUMN_CONTACT_CONTACT_FOR_PERSON_ID = 4;
        int COLUMN_CONTACT_CONTACT_ID = 5;
        int COLUMN_CONTACT_BEST_NAME = 6;
        int COLUMN_CONTACT_FULL_NAME = 7;
        int COLUMN_CONTACT_PHONE_NUMBER_CELL = 8;
        int COLUMN_CONTACT_PHONE_NUMBER_HOME = 9;
        int COLUMN_CONTACT_PHONE_NUMBER_WORK = 10;
        int COLUMN_CONTACT_EMAIL_ADDRESS_HOME = 11;
        int COLUMN_CONTACT_EMAIL_ADDRESS_WORK = 12;
        int COLUMN_CONTACT_ADDRESS = 13;
        int COLUMN_CONTACT_AVATAR_MEDIUM = 14;
    }

    private final AdapterView.OnItemClickListener mListener;

    public ShareWithAdapter(Context context, AdapterView.OnItemClickListener listener)
    {
        super(context);
        // Clears the inherited cursor field so the adapter starts with no rows.
        mCursor = null;
        mListener = listener;
    }

    /**
     * Queries the helper-contact URI for the given person and keeps every helper except the
     * account's own. Rows are sorted by best_name without regard to case, so "anna" and "Bob" come
     * out as anna, Bob.
     */
    public static Loader createLoader(Context context, final String accountId, final long personId)
    {
        return new ProviderSessionCursorLoader(context, ContentContract.Helpers.helperContactUri(personId), HelpersQuery.PROJECTION, HelpersQuery.SELECTION,
                new String[] {accountId}, "best_name COLLATE NOCASE ASC");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return getInflater().inflate(R.layout.list_item_helper, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        final AvatarCircleView thumbnail =
                (AvatarCircleView) view.findViewById(R.id.list_item_helper_avatar);
        final TextView primaryName =
                (TextView) view.findViewById(R.id.list_item_helper_primary_name);
        final TextView secondaryName =
                (TextView) view.findViewById(R.id.list_item_helper_secondary_name);
        final TextView phoneNumber = (TextView) view.findViewById(R.id.list_item_helper_phone);
        final TextView email = (TextView) view.findViewById(R.id.list_item_helper_email);

        final View selectable = view.findViewById(R.id.list_item_helper_selectable);
        // The position is stored as a boxed Integer and onClick casts it back, so the tag must
        // stay an Integer.
        selectable.setTag(cursor.getPosition());
        selectable.setOnClickListener(this);

        thumbnail.load(cursor.getString(HelpersQuery.COLUMN_CONTACT_AVATAR_MEDIUM), cursor.getLong(HelpersQuery.COLUMN_CONTACT_PERSON_ID));
        ContactsAdapter.handleNames(primaryName, secondaryName, null, cursor.getString(HelpersQuery.COLUMN_CONTACT_BEST_NAME), cursor.getString(HelpersQuery.COLUMN_CONTACT_FULL_NAME), null);

        // Views are recycled and handleSection only fills an empty TextView, so the text is
        // cleared first; otherwise a previous row's number would block this row's.
        phoneNumber.setText(null);
        // Numbers are tried in the order cell, home, work, and the first non-empty one is shown.
        handleSection(phoneNumber, cursor.getString(HelpersQuery.COLUMN_CONTACT_PHONE_NUMBER_CELL));
        handleSection(phoneNumber, cursor.getString(HelpersQuery.COLUMN_CONTACT_PHONE_NUMBER_HOME));
        handleSection(phoneNumber, cursor.getString(HelpersQuery.COLUMN_CONTACT_PHONE_NUMBER_WORK));

        // Emails follow the same reset and first-non-empty rule, home before work.
        email.setText(null);
        handleSection(email, cursor.getString(HelpersQuery.COLUMN_CONTACT_EMAIL_ADDRESS_HOME));
        handleSection(email, cursor.getString(HelpersQuery.COLUMN_CONTACT_EMAIL_ADDRESS_WORK));
    }

    /**
     * Sets the value only while the TextView is still empty, and toggles its parent section: an
     * empty value hides the section, and a later non-empty value shows it again. Example: cell
     * null, home "555", work "777" first hides the section, then shows "555", then leaves it
     * unchanged. If all three values are empty, the section stays gone.
     */
    private void handleSection(final TextView textView, final String value)
    {
        final View sectionView = (View) textView.getParent();
        if (TextUtils.isEmpty(textView.getText()))
        {
            if (!TextUtils.isEmpty(value))
            {
                textView.setText(value);
                sectionView.setVisibility(View.VISIBLE);
            }
            else
            {
                sectionView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view)
    {
        // Passes null as the AdapterView, so listeners must not rely on their first argument; the
        // id comes from getItemId for the tagged position.
        final int position = (Integer) view.getTag();
        if (mListener != null)
        {
            mListener.onItemClick(null, view, position, getItemId(position));
        }
    }
}
