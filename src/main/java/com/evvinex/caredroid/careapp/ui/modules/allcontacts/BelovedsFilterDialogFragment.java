package com.evvinex.caredroid.careapp.ui.modules.allcontacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A dialog for beloved filtering.
 */
public class BelovedsFilterDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Tag identifier for this class.
     */
    public static final String TAG = BelovedsFilterDialogFragment.class.getSimpleName();

    /**************************************************************************************************/

    //region [Constants and dependencies]
    private static final int BELOVEDS_LOADER_ID = Authorities.makeLoaderId(TAG, "belovedsLoader");

    private static final String KEY_ARGUMENTS       = Authorities.makeKey(TAG, "arguments");
    private static final String KEY_USER_ARGS       = Authorities.makeKey(TAG, "userArgs");
    //endregion

    /**************************************************************************************************/

    private static final class Fallback implements Callback {
        /**
         * Shared no-op callback used whenever no real consumer is set, so mCallback is never null.
         */
        public static final Callback instance = new Fallback();

        @Override
        public final void onBelovedsFilterApplyAsked(final Filter filterState, final Bundle userArgs) {
            Log.w(TAG, "Fallback : onBelovedsFilterAllAsked()");
        }
    }

    /**
     * An interface to proxy notification from this fragment.
     * A consumer of this fragment must implement this interface.
     */
    public interface Callback {
        void onBelovedsFilterApplyAsked(Filter filterState, Bundle userArgs);
    }

    /*************************************************************************************************/

    Callback mCallback = Fallback.instance;

    ModuleBelovedsFilterAdapter mModuleBelovedsFilterAdapter;

    /*************************************************************************************************/

    /**
     * Create a new instance of this fragment.
     */
    public static BelovedsFilterDialogFragment newInstance(final Filter filterState, final Bundle userArgs) {
        final BelovedsFilterDialogFragment fragment = new BelovedsFilterDialogFragment();
        {   // Init arguments.
            final Bundle arguments = new Bundle();
            {
                arguments.putParcelable(KEY_ARGUMENTS, filterState);
                arguments.putBundle(KEY_USER_ARGS, userArgs);
            }
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Sets a callback to be notified of things that happen in this fragment.
     *
     * @param callback Object to notify.
     */
    public void setCallback(final Callback callback) {
        // A null callback falls back to the no-op instance, so apply clicks are logged instead of
        // throwing.
        mCallback = (callback == null ? Fallback.instance : callback);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog dialog;
        // The adapter edits the Filter held in the fragment arguments directly, so the state
        // passed to the callback on apply reflects the checkbox changes.
        mModuleBelovedsFilterAdapter = new ModuleBelovedsFilterAdapter(getActivity(), getState());
        {   // Setup dialog content & style.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.beloved_filter_dialog_title);
            // A null click listener is passed because each row installs its own click listener in
            // bindView.
            builder.setAdapter(mModuleBelovedsFilterAdapter, null);
            builder.setPositiveButton(R.string.beloved_filter_dialog_apply_bton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    mCallback.onBelovedsFilterApplyAsked(getState(), getUserArgs());
                }
            });
            dialog = builder.create();
        }
        // The positive button only exists once the dialog is shown, so it is handed to the adapter
        // here rather than at build time.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                mModuleBelovedsFilterAdapter.setApplyButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            }
        });

        { // Start loader.
            final LoaderManager loaderManager = getLoaderManager();
            // The loader starts after the adapter exists, because onLoadFinished feeds its cursor
            // into that adapter.
            loaderManager.initLoader(BELOVEDS_LOADER_ID, null, this);
        }

        return dialog;
    }

    /***********************************************************************************************
     * Cursor callbacks
     **********************************************************************************************/

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        if (id == BELOVEDS_LOADER_ID) {
            return BelovedsAdapter.createListLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        final Cursor cursor = (Cursor) result.data;
        // An empty, null or closed cursor is ignored, leaving the adapter's previous cursor and
        // selection in place.
        if (cursor != null && cursor.moveToFirst() && !cursor.isClosed()) {
            final int loaderId = loader.getId();
            if (loaderId == BELOVEDS_LOADER_ID) {
                mModuleBelovedsFilterAdapter.changeCursor(cursor);
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
        // NOOP.
    }

    /*************************************************************************************************/

    /**
     * Get the current state from the fragment.
     *
     * @return Current state.
     */
    final Filter getState() {
        // Returns null if newInstance was given a null filter; the adapter constructor then fails
        // on it.
        return getArguments().getParcelable(KEY_ARGUMENTS);
    }

    /**
     * Get the user args from the fragment.
     *
     * @return User args.
     */
    final Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    /*************************************************************************************************/

    /**
     * ModuleBelovedsFilterAdapter will be filtered with an {@link BelovedsFilterDialogFragment.BelovedFilterInfoList}.
     * Whenever a given contact is checked or unchecked, the {@link BelovedsFilterDialogFragment.BelovedFilterInfoList}
     * will be updated : its a basic {@link java.util.HashMap} which maps a personLocalId to a
     * {@link BelovedsFilterDialogFragment.BelovedFilterInfo}.
     */
    static class ModuleBelovedsFilterAdapter extends BaseCursorAdapter {

        final Filter state;

        final BelovedFilterInfoList selectedFilters;

        private Button applyButton;

        /**
         * Instantiates a new beloveds filter adapter.
         *
         * @param context The context.
         * @param state   The filter state to edit.
         */
        public ModuleBelovedsFilterAdapter(final Context context, final Filter state) {
            super(context);
            this.state = state;
            // The selection map is the filter's own map, not a copy, so checking or unchecking
            // rows mutates the filter state.
            selectedFilters = this.state.getBelovedFilterInfoList();
        }


        /**
         * Set the apply button of this dialog,
         * it allows the adapter to manipulate
         * the apply button according to its current state.
         *
         * @param applyButton The dialog's apply button.
         */
        public final void setApplyButton(final Button applyButton) {
            this.applyButton = applyButton;
            updateApplyButton();
        }


        /**
         * Update the apply button according to the current selection.
         */
        final void updateApplyButton() {
            if (applyButton != null) {
                // Apply stays disabled while nothing is selected, so an empty filter cannot be
                // applied.
                applyButton.setEnabled(!selectedFilters.isEmpty());
            }
        }

        /**
         * Swap in a new Cursor, returning the old Cursor.
         * When no filtering is applied, every person of the new cursor gets selected.
         *
         * @param cursor The new cursor to be used
         * @return Returns the previously set Cursor.
         */
        @Override
        public Cursor swapCursor(final Cursor cursor) {
            // The cursor is swapped first, because getCount() and getItem() below read from the
            // new cursor.
            final Cursor oldCursor = super.swapCursor(cursor);

            final String ownerPersonServerId = SessionController.getInstance().getPersonId();

            String personBestName;
            String personServerId;
            String personName;
            long personLocalId;

            // Instantiates all persons from cursor.
            for (int i = 0; i < this.getCount(); i++) {
                final Cursor currentCursor = (Cursor) this.getItem(i);

                personBestName = currentCursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_BEST_NAME);
                personServerId = currentCursor.getString(PersonAdapter.PersonQuery.COLUMN_PERSON_SERVER_ID);
                personLocalId = currentCursor.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID);
                personName = Contact.resolveNameFromSession(getContext(), personServerId, ownerPersonServerId, personBestName);

                // If no filtering is already applied then apply "all as filter".
                if (state.isEveryone()) {
                    // Keyed by local id, so a person who is already present is replaced rather
                    // than duplicated.
                    selectedFilters.put(personLocalId, BelovedFilterInfo.create(personName));
                }
            }

            return oldCursor;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
            return getInflater().inflate(R.layout.list_item_beloved_filter, null);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_beloved_filter_avatar);
            final CheckedTextView checkedView = (CheckedTextView) view.findViewById(R.id.list_item_beloved_filter_check);

            final String ownerPersonServerId = SessionController.getInstance().getPersonId();

            final String personBestName = cursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_BEST_NAME);
            final String personServerId = cursor.getString(PersonAdapter.PersonQuery.COLUMN_PERSON_SERVER_ID);
            final long personLocalId = cursor.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID);
            final String avatarUrl = cursor.getString(PersonAdapter.PersonQuery.COLUMN_CONTACT_AVATAR_MEDIUM);
            avatarView.load(avatarUrl, personLocalId);

            // The name is resolved the same way as in swapCursor, so stored names match the
            // displayed text.
            final String personName = Contact.resolveNameFromSession(context, personServerId, ownerPersonServerId, personBestName);

            checkedView.setText(personName);
            checkedView.setChecked(selectedFilters.containsKey(personLocalId));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    checkedView.toggle();
                    if (checkedView.isChecked()) {
                        selectedFilters.put(personLocalId, BelovedFilterInfo.create(personName));
                    } else {
                        selectedFilters.remove(personLocalId);
                    }
                    updateApplyButton();
                    // Everyone holds only while every loaded row is selected; for example, 3 of 4
                    // checked makes it false.
                    state.setEveryone(getCount() == selectedFilters.size());
                }
            });
        }
    }

    /**
     * Maps person local id to display info, and is serialized as JSON when the filter is
     * parcelled.
     */
    public static class BelovedFilterInfoList extends HashMap<Long, BelovedFilterInfo> {

        private BelovedFilterInfoList() {
            // Prevents instantiation.
        }

        public static BelovedFilterInfoList create() {
            return new BelovedFilterInfoList();
        }

        /**
         * Deserialize a beloved filter info list from a serialized version of it.
         *
         * @param string A string representation of the serialized beloved filter info list
         * @return Return the deserialized beloved filter info list.
         */
        public static BelovedFilterInfoList deserialize(final String string) {
            // The TypeToken keeps the generic Long key type, so keys deserialize as Long rather
            // than another numeric type.
            return (BelovedFilterInfoList) GsonFactory.getCacheFactory().fromJson(string, getType());
        }

        private static Type getType() {
            return new TypeToken<BelovedFilterInfoList>() {
            }.getType();
        }

        /**
         * Serialize this beloved filter info list.
         *
         * @return Return this beloved filter info list serialized.
         */
        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, getType());
        }
    }

    public static class BelovedFilterInfo {

        @SerializedName("name")
        private String mName;

        private BelovedFilterInfo(final String name) {
            this.mName = name;
        }

        public static BelovedFilterInfo create(final String name) {
            return new BelovedFilterInfo(name);
        }

        public String getName() {
            return this.mName;
        }

        public void setName(final String name) {
            this.mName = name;
        }
    }

    /**
     * Beloved filter parcelable bundle
     * from/to an instance of this class.
     */
    public static class Filter implements Parcelable {

        /**
         * A new filter means everyone, so the first load selects all persons.
         */
        private boolean mIsEveryone = true;
        private BelovedFilterInfoList mBelovedFilterInfoList;

        private Filter() {
            mBelovedFilterInfoList = BelovedFilterInfoList.create();
        }

        /**
         * Copy constructor.
         */
        private Filter(final Filter filterState) {
            mIsEveryone = filterState.mIsEveryone;
            // The copy gets its own selection map, so edits to one do not show in the other.
            mBelovedFilterInfoList = BelovedFilterInfoList.create();
            mBelovedFilterInfoList.putAll(filterState.getBelovedFilterInfoList());
        }

        /**
         * Create a new instance of this beloved filter state.
         */
        public static Filter create() {
            return new Filter();
        }

        /**
         * Create a new instance of this beloved filter state
         * from a to-be-copied one. If the given filterState
         * args parameter is null the create method is called.
         *
         * @param filterState Beloved filter state to be copied.
         */
        public static Filter create(final Filter filterState) {
            if (filterState == null) {
                return create();
            }
            return new Filter(filterState);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Get a list of all the person local ids selected in this filter.
         *
         * @return a list of all the person local ids selected in this filter.
         */
        public List<Long> getFilterPersonLocalIdList() {
            final List<Long> localIdList = new ArrayList<>();
            // The order follows HashMap iteration, not cursor or display order.
            for (final Long key : getBelovedFilterInfoList().keySet()) {
                localIdList.add(key);
            }
            return localIdList;
        }

        /**
         * Get a description of what  this state represent using selected contact.
         *
         * @param context Context to retrieve string resource
         * @return Get a description of what  this state represent using selected contact.
         */
        public String formatSelection(final Context context) {
            final StringBuilder stringBuilder = new StringBuilder();

            if (isEveryone()) {
                stringBuilder.append(context.getString(R.string.everyone));
            } else {
                // Names are joined with ", " with no trailing separator; an empty selection yields
                // an empty string.
                Iterator<BelovedFilterInfo> iterator = getBelovedFilterInfoList().values().iterator();
                while (iterator.hasNext()) {
                    final BelovedFilterInfo info = iterator.next();
                    stringBuilder.append(info.getName());
                    if (iterator.hasNext()) {
                        stringBuilder.append(", ");
                    }
                }
            }
            return stringBuilder.toString();
        }

        public boolean isEveryone() {
            return mIsEveryone;
        }

        public void setEveryone(final boolean value) {
            mIsEveryone = value;
        }

        public BelovedFilterInfoList getBelovedFilterInfoList() {
            return mBelovedFilterInfoList;
        }

        /*******************************************************************************************
         * Beloved filter parcelable bundle from/to an instance of this class.
         ******************************************************************************************/

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The boolean is written as an int, and the constructor below reads it back in the
            // same order.
            dest.writeInt(IntExt.booleanToInt(Boolean.valueOf(mIsEveryone)));
            dest.writeString(mBelovedFilterInfoList.serialize());
        }

        protected Filter(final Parcel in) {
            mIsEveryone = IntExt.intToBoolean(in.readInt());
            // Fields must be read in the order writeToParcel wrote them: the int flag first, then
            // the JSON string.
            mBelovedFilterInfoList = BelovedFilterInfoList.deserialize(in.readString());
        }

        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            public Filter createFromParcel(final Parcel source) {
                return new Filter(source);
            }

            public Filter[] newArray(final int size) {
                return new Filter[size];
            }
        };

    }

}
