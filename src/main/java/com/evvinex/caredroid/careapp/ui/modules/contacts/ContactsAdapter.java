/*
 * Feeds a list of contacts from a content-provider cursor into rows showing a primary name, an
 * optional secondary line, an optional beloved avatar, a synthetic marker and a sync-status strip.
 * Static factories build the loaders that query the provider, and static notify methods tell
 * observers of the same URIs that data changed. For each row, bindView reads columns at the fixed
 * positions in ContactQuery.PROJECTION, which createContactsWithBelongBelovedLoader requests. It
 * then delegates name layout to handleNames and the strip to updateStatus.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.modules.allcontacts.BelovedsFilterDialogFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

/**
 * Contact adapter for the beloved contacts
 */
public class ContactsAdapter extends BaseCursorAdapter {

    private final int mMargin;
    /**
     * When true, bindView shows and loads the beloved's avatar in each row; the one-argument
     * constructor passes false.
     */
    private final boolean mDisplayBelovedAvatar;

    /**
     * Holds the projection and the column positions used to read it; each COLUMN_ constant must
     * equal its column's position in PROJECTION, so adding or moving a column shifts every later
     * index (avatar_medium sits at 21, the beloved's avatar_medium at 33).
     */
    public static final class ContactQuery {
        static final String[] PROJECTION = {
                "person_contact._id",
                "person_contact.id",
                "person_contact.contact_for_person_id",
                "person_contact.person_local_id",
                "person_contact.is_caregiver",
                "person_contact.created_at",
                "person_contact.updated_at",
                "person_contact.name",
                "person_contact.phone_number_cell",
                "person_contact.phone_number_home",
                "person_contact.phone_number_work",
                "person_contact.phone_number_fax",
                "person_contact.email_address_home",
                "person_contact.email_address_work",
                "person_contact.address",
                "person_contact.best_name",
                "person_contact.called_by",
                "person_contact.company_name",
                "person_contact.description",
                "person_contact.remarks",
                "person_contact.website",
                "person_contact.avatar_medium",
                "person_contact.synthetic",
                "person_contact.is_new",
                "person_contact.is_dirty",
                "person_contact.rest_status",
                "beloved_belong_person_contact._id",
                "beloved_belong_person_contact.id",
                "beloved_belong_person_contact.contact_for_person_id",
                "beloved_belong_person_contact.person_local_id",
                "beloved_belong_person_contact.name",
                "beloved_belong_person_contact.best_name",
                "beloved_belong_person_contact.called_by",
                "beloved_belong_person_contact.avatar_medium"
        };

        /**
         * Same base condition that createContactsWithBelongBelovedLoader builds by hand, before
         * any beloved filter is added.
         */
        static final String SELECTION = "person_contact.is_contact_for_person=0 AND beloved_belong_person_contact.is_contact_for_person=1 AND person_contact.is_deleted=0";

        static final int COLUMN_PERSON_CONTACT_LOCAL_ID = 0;
        static final int COLUMN_PERSON_CONTACT_SERVER_ID = 1;
        static final int COLUMN_PERSON_CONTACT_FOR_PERSON_ID = 2;
        static final int COLUMN_PERSON_CONTACT_PERSON_LOCAL_ID = 3;
        static final int COLUMN_PERSON_CONTACT_IS_CAREGIVER = 4;
        static final int COLUMN_PERSON_CONTACT_CREATED_AT = 5;
        static final int COLUMN_PERSON_CONTACT_UPDATED_AT = 6;
        static final int COLUMN_PERSON_CONTACT_FULLNAME = 7;
        static final int COLUMN_PERSON_CONTACT_PHONE_NUMBER_CELL = 8;
        static final int COLUMN_PERSON_CONTACT_PHONE_NUMBER_HOME = 9;
        static final int COLUMN_PERSON_CONTACT_PHONE_NUMBER_WORK = 10;
        static final int COLUMN_PERSON_CONTACT_PHONE_NUMBER_FAX = 11;
        static final int COLUMN_PERSON_CONTACT_EMAIL_ADDRESS_HOME = 12;
        static final int COLUMN_PERSON_CONTACT_EMAIL_ADDRESS_WORK = 13;
        static final int COLUMN_PERSON_CONTACT_ADDRESS = 14;
        static final int COLUMN_PERSON_CONTACT_BEST_NAME = 15;
        static final int COLUMN_PERSON_CONTACT_CALLED_BY = 16;
        static final int COLUMN_PERSON_CONTACT_COMPANY_NAME = 17;
        static final int COLUMN_PERSON_CONTACT_DESCRIPTION = 18;
        static final int COLUMN_PERSON_CONTACT_REMARKS = 19;
        static final int COLUMN_PERSON_CONTACT_WEBSITE = 20;
        static final int COLUMN_PERSON_CONTACT_AVATAR_MEDIUM = 21;
        static final int COLUMN_PERSON_CONTACT_IS_SYNTHETIC = 22;
        static final int COLUMN_PERSON_CONTACT_IS_NEW = 23;
        static final int COLUMN_PERSON_CONTACT_IS_DIRTY = 24;
        static final int COLUMN_PERSON_CONTACT_REST_STATUS = 25;

        /**
         * Beloved columns start at 26, directly after the 26 person_contact columns at positions 0
         * to 25.
         */
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_LOCAL_ID = 26;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_SERVER_ID = 27;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_FOR_PERSON_ID = 28;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_PERSON_LOCAL_ID = 29;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_NAME = 30;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_BEST_NAME = 31;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_CALLED_BY = 32;
        static final int COLUMN_BELOVED_BELONG_PERSON_CONTACT_AVATAR_MEDIUM = 33;

    }

    public ContactsAdapter(Context context) {
        this(context, false);
    }

    public ContactsAdapter(Context context, boolean displayBelovedAvatar) {
        super(context);

        // getDimension returns pixels as a float; the cast truncates it, so 16.8 becomes 16.
        mMargin = (int) context.getResources().getDimension(R.dimen.margin);
        mDisplayBelovedAvatar = displayBelovedAvatar;
    }

    /**
     * Queries one person's contacts with ProfileAdapter's projection, keeping only rows that are
     * neither caregivers nor deleted.
     */
    public static Loader createContactsLoader(Context context,
                                              long personId) {
        Uri personContactRequestUri = ContentContract.Persons.personContactsUri(personId);

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("contacts.is_caregiver");
        selectionBuilder.append("=0");
        selectionBuilder.append(" AND ");
        selectionBuilder.append("contacts.is_deleted");
        selectionBuilder.append("=0");

        // NOCASE makes "anna" sort before "Bob"; a case-sensitive sort would put every capitalised
        // name first.
        String orderBy = "best_name COLLATE NOCASE ASC";

        return new ProviderSessionCursorLoader(context,
                personContactRequestUri,
                ProfileAdapter.ProfileQuery.PROJECTION,
                selectionBuilder.toString(),
                null,
                orderBy);
    }

    /**
     * Queries contacts joined to the beloved they belong to, across all beloveds (-1L), optionally
     * narrowed to the beloveds chosen in the filter. The filter must be non-null because its list
     * is read before any check.
     */
    public static Loader createContactsWithBelongBelovedLoader(Context context,
                                                               BelovedsFilterDialogFragment.Filter mFilter) {
        Uri uri = ContentContract.Persons.belongBelovedUri(-1L);

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("person_contact.is_contact_for_person");
        selectionBuilder.append("=");
        selectionBuilder.append(0);
        selectionBuilder.append(" AND ");
        selectionBuilder.append("beloved_belong_person_contact.is_contact_for_person");
        selectionBuilder.append("=");
        selectionBuilder.append(1);
        // we need to filter on the contact (not the beloved), so i'm only using person_contact.is_deleted
        selectionBuilder.append(" AND ");
        selectionBuilder.append("person_contact.is_deleted");
        selectionBuilder.append("=0");

        // filter on beloved
        List<Long> filterPersonLocalIdList = mFilter.getFilterPersonLocalIdList();
        // No beloved clause is added when the filter means everyone or lists no ids, so every
        // matching contact is returned; for ids [4, 9] the clause is " AND
        // (person_contact.person_local_id=4 OR person_contact.person_local_id=9)".
        if (!mFilter.isEveryone() && filterPersonLocalIdList.size() > 0) {
            selectionBuilder.append(" AND ");

            selectionBuilder.append("(");
            // The counter is compared with size - 1 so " OR " goes between terms but not after the
            // last one; with a single id the group holds just one comparison.
            long i = 0;
            for (Long mBelovedLocalIdObject : filterPersonLocalIdList) {
                selectionBuilder.append("person_contact.person_local_id=" + mBelovedLocalIdObject.longValue());
                if (i != filterPersonLocalIdList.size() - 1) {
                    selectionBuilder.append(" OR ");
                }
                i++;
            }
            selectionBuilder.append(")");
        }
        // Unlike createContactsLoader, no COLLATE NOCASE is applied, so ordering follows the
        // column's default collation.
        String sortOrderBy = "person_contact.best_name";

        return new ProviderSessionCursorLoader(context,
                uri,
                ContactQuery.PROJECTION,
                selectionBuilder.toString(),
                null,
                sortOrderBy);
    }

    /**
     * Tells observers registered on this person's contacts URI to re-query, which is the URI
     * createContactsLoader uses for the same person.
     */
    public static void notifyContactsChanges(Context context, long personId) {
        Uri personContactRequestUri = ContentContract.Persons.personContactsUri(personId);
        context.getContentResolver().notifyChange(personContactRequestUri, null);
    }

    /**
     * Notifies observers of the belong-beloved URI built for the given person id.
     */
    public static void notifyContactsWithBelongBelovedUriChanges(Context context, long personId) {
        Uri uri = ContentContract.Persons.belongBelovedUri(personId);
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the list adds the returned row itself.
        return getInflater().inflate(R.layout.list_item_contact, viewGroup, false);
    }

    /**
     * Fills a recycled row from the cursor's current position, reading columns by ContactQuery
     * index.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AvatarCircleView avatar = ButterKnife.findById(view, R.id.list_item_contact_beloved_avatar);
        TextView calledBy = ButterKnife.findById(view, R.id.list_item_contact_called_by);
        TextView fullName = ButterKnife.findById(view, R.id.list_item_contact_full_name);

        // Both branches set visibility because rows are reused; without the GONE branch a row that
        // once showed an avatar would keep it.
        if (mDisplayBelovedAvatar) {
            avatar.setVisibility(View.VISIBLE);
            String mBelovedAvatarPath = cursor.getString(ContactQuery.COLUMN_BELOVED_BELONG_PERSON_CONTACT_AVATAR_MEDIUM);
            long mBelovedPersonLocalId = cursor.getLong(ContactQuery.COLUMN_BELOVED_BELONG_PERSON_CONTACT_PERSON_LOCAL_ID);
            avatar.load(mBelovedAvatarPath, mBelovedPersonLocalId);
        } else {
            avatar.setVisibility(View.GONE);
        }

        // best_name is passed as the calledBy argument, and no company view is given, so the
        // company name can only appear in the full-name slot.
        String bestName = cursor.getString(ContactQuery.COLUMN_PERSON_CONTACT_BEST_NAME);
        String fullname = cursor.getString(ContactQuery.COLUMN_PERSON_CONTACT_FULLNAME);
        String companyName = cursor.getString(ContactQuery.COLUMN_PERSON_CONTACT_COMPANY_NAME);
        boolean isSynthetic = IntExt.intToBoolean(cursor.getInt(ContactQuery.COLUMN_PERSON_CONTACT_IS_SYNTHETIC));

        handleNames(calledBy, fullName, null, bestName, fullname, companyName);

        // The synthetic marker is set on every bind for the same reuse reason as the avatar.
        ViewUtils.setVisibilityById(view, R.id.list_item_contact_synthetic, isSynthetic ? View.VISIBLE : View.GONE);

        updateStatus(context, view, view.findViewById(R.id.list_item_contact_status), cursor);
    }

    /**
     * Shows a status strip only when the contact is new or dirty: grey when no REST status is
     * stored, the theme's report colour when one is. For example, is_dirty=1 with an empty
     * rest_status gives a visible grey strip, while is_new=0 and is_dirty=0 hide it whatever the
     * status.
     */
    private static void updateStatus(Context context, View view, View status, Cursor cursor) {
        final boolean isNew = IntExt.intToBoolean(cursor.getInt(ContactQuery.COLUMN_PERSON_CONTACT_IS_NEW));
        final boolean isDirty = IntExt.intToBoolean(cursor.getInt(ContactQuery.COLUMN_PERSON_CONTACT_IS_DIRTY));
        final String restStatusSerialized = cursor.getString(ContactQuery.COLUMN_PERSON_CONTACT_REST_STATUS);

        final RestStatus restStatus;
        // TextUtils.isEmpty treats both null and "" as empty, so deserialize only ever receives
        // non-empty text.
        if (!TextUtils.isEmpty(restStatusSerialized)) {
            restStatus = RestStatus.deserialize(restStatusSerialized);
        } else {
            restStatus = null;
        }

        int publishedColor = CareDroidTheme.getInstance().getReportColor();
        int draftColor = context.getResources().getColor(R.color.grey_500);

        if (isNew || isDirty) {
            if (restStatus == null) {
                status.setBackgroundColor(draftColor);
            } else {
                status.setBackgroundColor(publishedColor);
            }
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the primary line as the first non-empty value among calledBy, fullName and
     * companyName, then fills the secondary views. For example, "Bob", "Robert Smith", "Acme"
     * gives Bob over Robert Smith (plus Acme if a company view exists). "Bob", "Bob", "Acme" gives
     * Bob over Acme, and an empty calledBy with "Robert" gives Robert over Acme.
     */
    public static void handleNames(@NonNull TextView calledByTextView,
                                   @NonNull TextView fullNameTextView,
                                   @Nullable TextView companyNameTextView,
                                   @Nullable String calledBy,
                                   @Nullable String fullName,
                                   @Nullable String companyName) {
        // Text is cleared first so a reused row keeps nothing from its previous contact when a
        // branch leaves a view unset.
        calledByTextView.setText(null);
        fullNameTextView.setText(null);
        if (companyNameTextView != null) {
            companyNameTextView.setText(null);
        }
        // Only the primary view is made visible here; the other views become visible only through
        // handleTextField.
        calledByTextView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(calledBy)) {
            calledByTextView.setText(calledBy);

            // Showing fullName again is skipped when it equals calledBy, so companyName takes the
            // secondary slot instead.
            if (!TextUtils.isEmpty(fullName) && !TextUtils.equals(calledBy, fullName)) {
                handleTextField(fullNameTextView, fullName);
                handleTextField(companyNameTextView, companyName);
            } else {
                handleTextField(fullNameTextView, companyName);
            }
        } else if (!TextUtils.isEmpty(fullName)) {
            calledByTextView.setText(fullName);
            handleTextField(fullNameTextView, companyName);
        } else if (!TextUtils.isEmpty(companyName)) {
            calledByTextView.setText(companyName);
        } else {
            calledByTextView.setText(null);
        }

        // Runs after all text is set. It hides the full-name view when it repeats the primary line
        // or is empty, which also covers the branches that never set it.
        if (TextUtils.equals(calledByTextView.getText(), fullNameTextView.getText())
                || TextUtils.isEmpty(fullNameTextView.getText())) {
            fullNameTextView.setVisibility(View.GONE);
        }

        // The company view is hidden when it repeats either line or is empty; the null check lets
        // callers without a company view skip it.
        if (companyNameTextView != null
                && (TextUtils.equals(calledByTextView.getText(), companyNameTextView.getText()) || TextUtils.equals(fullNameTextView.getText(), companyNameTextView.getText())
                || TextUtils.isEmpty(companyNameTextView.getText()))) {
            companyNameTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text and shows the view only for a non-empty value; a null view is ignored, so
     * callers may pass an absent company view.
     */
    private static void handleTextField(TextView textView, String value) {
        if (textView != null) {
            int visibility = TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE;
            textView.setText(value);
            textView.setVisibility(visibility);
        }
    }
}
