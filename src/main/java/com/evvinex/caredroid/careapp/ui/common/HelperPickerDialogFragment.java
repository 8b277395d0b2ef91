/*
 * Shows a single-choice list dialog for picking who handles something for one beloved. The dialog
 * has three fixed header rows: Unassigned, Needs Volunteer and You. Below them is a cursor-backed
 * helper list, filled by a loader built from the session person and the beloved id. Initial check
 * marks come from the arguments set in newInstance. A click clears the check on every attached
 * row, checks the tapped one, maps its position to one Callback method and dismisses the dialog.
 * The chosen id lives in mCurrentSelectedHelper, which is saved across recreation and handed to
 * the adapter so loaded helper rows can show their check.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class HelperPickerDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, AdapterView.OnItemClickListener {

    public static final String TAG = HelperPickerDialogFragment.class.getSimpleName();

    public static final int SINGLE_CHOICE = 0;
    public static final int MULTIPLE_CHOICE = 0;

    // Constants
    private static final int HELPERS_LOADER_ID = Authorities.makeId(TAG, "helpersLoader");

    private static final String KEY_PICKER_TYPE = Authorities.makeKey(TAG, "pickerType");
    private static final String KEY_SELECTED_BELOVED_ID = Authorities.makeKey(TAG, "selectedBelovedId");
    private static final String KEY_CURRENT_SELECTED_HELPER_ID = Authorities.makeKey(TAG, "currentSelectedHelperId");
    private static final String KEY_DEFAULT_SELECTED_HELPER_ID = Authorities.makeKey(TAG, "defaultSelectedHelperId");
    private static final String KEY_DEFAULT_SELECTED_NEED_VOLUNTEER = Authorities.makeKey(TAG, "defaultNeedVolunteer");
    private static final String KEY_USER_ARGS = Authorities.makeKey(TAG, "userArgs");

    private ListView mHelperList;
    private ModuleHelperPickerAdapter mAdapter;

    /**
     * Starts as the logging Fallback, so a click before setCallback, or after setCallback(null),
     * only logs a warning instead of throwing a NullPointerException.
     */
    private Callback mCallback = Fallback.INSTANCE;

    /**
     * Id of the helper shown as checked. It is restored in onCreateDialog, set to
     * INVALID_SERVER_ID for the Unassigned and Needs Volunteer rows, and set to the session person
     * id for You.
     */
    private String mCurrentSelectedHelper;

    /**
     * Every value goes into the arguments Bundle so it survives fragment recreation; the private
     * getters below read it back. A null or empty defaultHelperId means no helper is preselected,
     * and userArgs is handed to whichever Callback method fires.
     */
    public static HelperPickerDialogFragment newInstance(int pickerDialogType, long selectedBelovedId, String defaultHelperId, boolean needVolunteer,  Bundle userArgs) {
        final HelperPickerDialogFragment dialogFragment = new HelperPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_PICKER_TYPE, pickerDialogType);
        args.putLong(KEY_SELECTED_BELOVED_ID, selectedBelovedId);
        args.putString(KEY_DEFAULT_SELECTED_HELPER_ID, defaultHelperId);
        args.putBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER, needVolunteer);
        args.putBundle(KEY_USER_ARGS, userArgs);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Works on headers and adapter rows alike, because both are inflated from
     * list_item_helper_picker and so share its check view.
     */
    private static void checkItem(View item, boolean checked) {
        CheckedTextView checkView = (CheckedTextView) item.findViewById(R.id.list_item_helper_picker_check);
        checkView.setChecked(checked);
    }

    /**
     * Headers other than You stand for no person, so their avatar is set to GONE and takes no
     * space in the row.
     */
    private static void hideAvatarItem(View item) {
        View avatarView = item.findViewById(R.id.list_item_helper_picker_avatar);
        avatarView.setVisibility(View.GONE);
    }

    public void setCallback(final Callback onHelperPickerListener) {
        mCallback = onHelperPickerListener == null ? Fallback.INSTANCE : onHelperPickerListener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Create dialog builder
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Restore previous state if needed
        if (savedInstanceState != null) {
            // A saved null or empty selection falls back to the default from the arguments, the
            // same value a first creation uses.
            mCurrentSelectedHelper = savedInstanceState.getString(KEY_CURRENT_SELECTED_HELPER_ID);
            if (TextUtils.isEmpty(mCurrentSelectedHelper)) {
                mCurrentSelectedHelper = getDefaultSelectedHelperId();
            }
        } else {
            mCurrentSelectedHelper = getDefaultSelectedHelperId();
        }

        // Instantiate header "Unassigned" item view
        final View headerUnassignedView = getHeaderView(dialogBuilder.getContext());
        hideAvatarItem(headerUnassignedView);
        final TextView headerUnassignedViewTextView = (TextView) headerUnassignedView.findViewById(R.id.list_item_helper_picker_name);
        headerUnassignedViewTextView.setText(dialogBuilder.getContext().getString(R.string.helper_picker_dialog_unassigned));
        // Unassigned starts checked only when no default helper id was given, null or empty alike.
        if (TextUtils.isEmpty(getDefaultSelectedHelperId()) && TextUtils.isEmpty(getDefaultSelectedHelperId())) {
            checkItem(headerUnassignedView, true);
        } else {
            checkItem(headerUnassignedView, false);
        }

        // Instantiate header "Needs Volunteer" item view
        final View headerNeedsVolunteerView = getHeaderView(dialogBuilder.getContext());
        hideAvatarItem(headerNeedsVolunteerView);
        final TextView headerNeedsVolunteerViewTextView = (TextView) headerNeedsVolunteerView.findViewById(R.id.list_item_helper_picker_name);
        headerNeedsVolunteerViewTextView.setText(dialogBuilder.getContext().getString(R.string.helper_picker_dialog_needs_volunteer));

        // Instantiate header "You" item view
        final View headerYouView = getHeaderView(dialogBuilder.getContext());
        final AvatarCircleView avatarView = (AvatarCircleView) headerYouView.findViewById(R.id.list_item_helper_picker_avatar);
        // Fetches the session person off the main thread and fills this avatar when the result
        // arrives, so the dialog can show before the lookup ends.
        final YouLoader youLoader = new YouLoader(getActivity(), avatarView);
        youLoader.execute(new Void[0]);
        final TextView headerYouViewTextView = (TextView) headerYouView.findViewById(R.id.list_item_helper_picker_name);
        headerYouViewTextView.setText(dialogBuilder.getContext().getString(R.string.you));
        // You starts checked only when the default helper id equals the session person's id.
        if (!TextUtils.isEmpty(getDefaultSelectedHelperId()) && getDefaultSelectedHelperId().equals(SessionController.getInstance().getPersonId())) {
            checkItem(headerYouView, true);
        } else {
            checkItem(headerYouView, false);
        }

        // The needs-volunteer flag overrides both earlier states, so Needs Volunteer ends up the
        // only checked header even when a default helper id was given.
        if (needsVolunteer()) {
            checkItem(headerUnassignedView, false);
            checkItem(headerYouView, false);
            checkItem(headerNeedsVolunteerView, true);
        }

        // Instantiate adapter
        mAdapter = new ModuleHelperPickerAdapter(dialogBuilder.getContext(), mCurrentSelectedHelper);

        // Init list
        dialogBuilder.setAdapter(mAdapter, null);

        // Get ListView
        AlertDialog dialog = dialogBuilder.create();
        // The builder got a null click listener, so item clicks reach this fragment only through
        // setOnItemClickListener; check marks are drawn by checkItem rather than by the list's
        // choice state.
        mHelperList = dialog.getListView();
        mHelperList.setItemsCanFocus(false);
        mHelperList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The three headers added below, in this order, take positions 0, 1 and 2, and onItemClick
        // depends on that order.
        mHelperList.setOnItemClickListener(this);

        // Header "Unassigned" list item
        mHelperList.addHeaderView(headerUnassignedView, null, true);

        // Header "Needs Volunteer" list item
        mHelperList.addHeaderView(headerNeedsVolunteerView, null, true);

        // Header "You" list item
        mHelperList.addHeaderView(headerYouView, null, true);

        // Initialize the loader
        getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);

        // Helper rows arrive later through onLoadFinished; until then the dialog shows only the
        // three headers.
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the current pick, so a recreated dialog passes it to the new adapter and the same
        // helper row is checked again.
        outState.putString(KEY_CURRENT_SELECTED_HELPER_ID, mCurrentSelectedHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        new StringBuilder("onCreateLoader(): loader id=").append(id);
        // Only HELPERS_LOADER_ID gets a loader, built from the session person id and the beloved
        // id; any other id returns null.
        return id == HELPERS_LOADER_ID
                ? ShareWithAdapter.createLoader(getActivity(), SessionController.getInstance().getPersonId(), getSelectedBelovedId()) : null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());
        final Cursor resultCursor = (Cursor) result.data;
        // The cursor is swapped in only when it is non-null, has at least one row, is open and
        // comes from the helpers loader. An empty result leaves the adapter as it was, so only the
        // headers show. moveToFirst also moves the cursor to row 0.
        if (resultCursor != null && resultCursor.moveToFirst() && !resultCursor.isClosed() && loader.getId() == HELPERS_LOADER_ID) {
            mAdapter.swapCursor(resultCursor);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View item, final int position, final long id) {
        // Check selected item
        final int childCounts = mHelperList.getChildCount();
        for (int i = 0; i < childCounts; i++) {
            checkItem(mHelperList.getChildAt(i), false);
        }
        checkItem(item, true);

        // Send the selection to the callback; the first three positions are the header items.
        switch (position) {
            // Position 0 is the Unassigned header.
            case 0:
                // Neither non-person choice has a helper, so both store INVALID_SERVER_ID rather
                // than null.
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedUnassignedAsked(getUserArgs());
                break;
            case 1:
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedNeedsVolunteerAsked(getUserArgs());
                break;
            case 2:
                // The You row resolves to the session person's id, which is also passed to the
                // callback.
                mCurrentSelectedHelper = SessionController.getInstance().getPersonId();
                mCallback.onHelperPickedYouAsked(mCurrentSelectedHelper, getUserArgs());
                break;
            default:
                if (mAdapter != null) {
                    // Adapter rows start after the three headers, so position 5 reads adapter item
                    // 2. The item is read as a Cursor on that row.
                    Cursor cursorOnItem = (Cursor) mAdapter.getItem(position - 3);
                    if (cursorOnItem != null) {
                        // Column 4 holds the helper's server id, the same column bindView compares
                        // with selectedHelperId.
                        mCurrentSelectedHelper = cursorOnItem.getString(4);
                        mCallback.onHelperPickedAsked(mCurrentSelectedHelper, getUserArgs());
                    }
                }
                break;
        }

        //Dismiss the picker
        dismissAllowingStateLoss();
    }

    private View getHeaderView(final Context context) {
        // Uses the app's themed inflater with a null parent, so the row picks up the app theme;
        // its layout params are set when the list adds it.
        return CareDroidTheme.createThemedInflater(context).inflate(R.layout.list_item_helper_picker, null);
    }

    /**
     * Each argument getter expects the fragment to come from newInstance; without arguments
     * getArguments() is null and these calls throw. A missing beloved id reads as 0.
     */
    private long getSelectedBelovedId() {
        return getArguments().getLong(KEY_SELECTED_BELOVED_ID);
    }

    private String getDefaultSelectedHelperId() {
        return getArguments().getString(KEY_DEFAULT_SELECTED_HELPER_ID);
    }

    private boolean needsVolunteer() {
        return getArguments().getBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER);
    }

    private Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    private static class YouLoader extends AsyncViewTask {

        private final Context context;

        public YouLoader(final Context context, final View view) {
            super(view);
            this.context = context;
        }

        /**
         * Any exception is reported and becomes null, so onPostExecute leaves the avatar as
         * inflated instead of failing.
         */
        private Person loadSessionPerson() {
            Person session = null;
            try {
                session = SessionApi.getCurrentPerson(context);
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Error loading session user info", e);
            }
            return session;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            return loadSessionPerson();
        }

        @Override
        protected final void onPostExecute(final Object data) {
            final Person person = (Person) data;
            if (person != null) {
                AvatarCircleView avatarView = (AvatarCircleView) getView();
                // Loads the avatar from the contact's medium avatar and local person id, like the
                // adapter rows do.
                avatarView.load(person.getContact().getAvatarMedium(), person.getContact().getPersonLocalId());
            }
        }
    }

    /**
     * Each click calls exactly one of these methods, always before the dialog dismisses itself.
     */
    public interface Callback {
        /**
         * Notifies that the user has picked a helper.
         */
        void onHelperPickedAsked(String helperId, Bundle args);

        /**
         * Notifies that the user has picked himself.
         */
        void onHelperPickedYouAsked(String helperId, Bundle args);

        /**
         * Notifies that the user has picked "Unassigned".
         */
        void onHelperPickedUnassignedAsked(Bundle args);

        /**
         * Notifies that the user has picked "Needs Volunteer".
         */
        void onHelperPickedNeedsVolunteerAsked(Bundle args);
    }

    /**
     * Stateless shared instance that only logs, used whenever no real Callback is set.
     */
    private final static class Fallback implements Callback {

        public final static Callback INSTANCE = new Fallback();

        @Override
        public final void onHelperPickedAsked(final String helperId, final Bundle args) {
            Log.w(TAG, "Fallback : onHelperPickedAsked()");
        }

        @Override
        public final void onHelperPickedYouAsked(final String helperId, final Bundle args) {
            Log.w(TAG, "Fallback : onHelperPickedYouAsked()");
        }

        @Override
        public final void onHelperPickedUnassignedAsked(final Bundle args) {
            Log.w(TAG, "Fallback : onHelperPickedUnassignedAsked()");
        }

        @Override
        public final void onHelperPickedNeedsVolunteerAsked(final Bundle args) {
            Log.w(TAG, "Fallback : onHelperPickedNeedsVolunteerAsked()");
        }
    }

    private static class ModuleHelperPickerAdapter extends BaseCursorAdapter {

        /**
         * Fixed when the adapter is created, so a later change to the fragment's selection is not
         * reflected in rows bound afterwards.
         */
        private final String selectedHelperId;

        public ModuleHelperPickerAdapter(Context context, String selectedHelper) {
            super(context);
            selectedHelperId = selectedHelper;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getInflater().inflate(R.layout.list_item_helper_picker, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_helper_picker_avatar);
            // Column positions follow the cursor built by ShareWithAdapter.createLoader: 14 and 3
            // feed the avatar, 6 the name and 4 the server id.
            avatarView.load(cursor.getString(14), cursor.getLong(3));
            ViewUtils.bindText(view, R.id.list_item_helper_picker_name, cursor, 6);

            final String userServerId = cursor.getString(4);

            // A helper row is checked only when a non-empty selected id equals its server id.
            if (!TextUtils.isEmpty(selectedHelperId) && selectedHelperId.equals(userServerId)) {
                checkItem(view, true);
            } else {
                checkItem(view, false);
            }
        }
    }

}
