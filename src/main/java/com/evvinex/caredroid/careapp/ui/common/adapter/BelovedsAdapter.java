package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

/**
 * Adapter of the beloveds (the persons the user cares for), one row each with avatar and name;
 * the row of the selected person is highlighted in the beloved's colour. The main menu's list
 * also holds an "Everyone" row (person local id {@link #EVERYONE_PERSON_ID}) before the beloveds.
 */
public class BelovedsAdapter extends BaseCursorAdapter {

    /**
     * The person local id of the "Everyone" row.
     */
    public static final long EVERYONE_PERSON_ID = -1L;

    private static final String SORT_ORDER = "best_name COLLATE NOCASE ASC";

    private long mSelectedPersonId;
    private int mBelovedColor;

    public BelovedsAdapter(final Context context) {
        super(context);
    }

    /**
     * @return a loader of the beloveds with their extended columns, as the settings read them
     * ({@link PersonAdapter#restoreExt(Cursor)}); the first ones are those of
     * {@link PersonAdapter.PersonQuery}, as the other lists read them.
     */
    public static Loader createListLoader(final Context context) {
        return createListLoaderWithExtInfo(context);
    }

    /**
     * @return a loader of the beloveds with their caregiver settings and settings too
     * ({@link PersonAdapter.PersonQueryExt}, read by {@link PersonAdapter#restoreExt(Cursor)}).
     */
    public static Loader createListLoaderWithExtInfo(final Context context) {
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.contactExtUri(),
                PersonAdapter.PersonQueryExt.PROJECTION, PersonAdapter.PersonQueryExt.SELECTION_IS_BELOVED, null, SORT_ORDER);
    }

    /**
     * Tells the loaders of the beloveds that the persons changed, so the lists reload.
     */
    public static void notifyBelovedsChanges(final Context context) {
        if (context != null) {
            context.getContentResolver().notifyChange(ContentContract.Persons.contactUri(), null);
            context.getContentResolver().notifyChange(ContentContract.Persons.contactExtUri(), null);
        }
    }

    /**
     * @param cursor beloveds with the extended columns (see {@link #createListLoaderWithExtInfo}).
     * @return the cursor and the one with the "Everyone" row, and both merged (Everyone first).
     */
    public static BelovedsCursor resolvedCursor(final Cursor cursor) {
        final String[] columns = cursor.getColumnNames();
        final MatrixCursor everyone = new MatrixCursor(columns, 1);
        final Object[] row = new Object[columns.length];
        row[PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID] = EVERYONE_PERSON_ID;
        row[PersonAdapter.PersonQuery.COLUMN_PERSON_IS_BELOVED] = 0;
        row[PersonAdapter.PersonQuery.COLUMN_PERSON_CAN_DELETE] = 0;
        row[PersonAdapter.PersonQuery.COLUMN_PERSON_IS_PATIENT] = 0;
        row[PersonAdapter.PersonQuery.COLUMN_CONTACT_LOCAL_ID] = EVERYONE_PERSON_ID;
        row[PersonAdapter.PersonQuery.COLUMN_CONTACT_PERSON_LOCAL_ID] = EVERYONE_PERSON_ID;
        everyone.addRow(row);
        return new BelovedsCursor(cursor, everyone, new MergeCursor(new Cursor[]{everyone, cursor}));
    }

    /**
     * The beloveds as loaded, the "Everyone" row, and both merged for the menu.
     */
    public static final class BelovedsCursor {
        private final Cursor mInitialCursor;
        private final Cursor mEveryoneCursor;
        private final Cursor mMergedCursor;

        BelovedsCursor(final Cursor initialCursor, final Cursor everyoneCursor, final Cursor mergedCursor) {
            mInitialCursor = initialCursor;
            mEveryoneCursor = everyoneCursor;
            mMergedCursor = mergedCursor;
        }

        public Cursor getInitialCursor() {
            return mInitialCursor;
        }

        public Cursor getEveryoneCursor() {
            return mEveryoneCursor;
        }

        public Cursor getMergedCursor() {
            return mMergedCursor;
        }
    }

    /**
     * Highlights the row of this person (its local id; {@link #EVERYONE_PERSON_ID} for Everyone).
     */
    public void setSelectedPerson(final long personLocalId) {
        mSelectedPersonId = personLocalId;
        notifyDataSetChanged();
    }

    /**
     * Sets the colour of the selected row.
     */
    public void setBelovedColor(final int color) {
        mBelovedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return getInflater().inflate(R.layout.list_item_beloved, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final long personLocalId = cursor.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID);
        final boolean everyone = personLocalId == EVERYONE_PERSON_ID;
        final TextView nameView = (TextView) view.findViewById(R.id.list_item_beloved_name);
        final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_beloved_avatar);

        String name = cursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_BEST_NAME);
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_NAME);
        }
        nameView.setText(everyone ? context.getString(R.string.everyone) : name);

        if (everyone) {
            // A request started for a recycled row must not land on the "Everyone" icon.
            CareDroidPicasso.getPicasso(context).cancelRequest(avatarView);
            avatarView.setImageResource(R.drawable.ic_menu_everybody);
        } else {
            avatarView.load(cursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_AVATAR_MEDIUM), personLocalId);
        }

        final boolean selected = personLocalId == mSelectedPersonId;
        view.setActivated(selected);
        view.setBackgroundColor(selected ? mBelovedColor : 0);
        nameView.setTextColor(selected ? Color.WHITE : 0xFF616161);
    }
}
