/*
 * Shows the screen for choosing whom to invite as a beloved: a list of helper contacts, plus
 * buttons for self care, for picking a contact, and for typing a name. Each choice is passed to a
 * Callback. Two loaders run side by side: one fills the helper list adapter, and the other loads
 * the session person and stores that person's Contact for the self-care button. onLoadFinished
 * receives both results and tells them apart by loader id.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

public class InviteBelovedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    public static final String TAG = InviteBelovedFragment.class.getSimpleName();

    /**
     * The two ids are built from different names. onCreateLoader and onLoadFinished compare
     * against them to decide which query a loader runs and where its cursor goes.
     */
    private static final int YOU_PERSON_LOADER_ID = Authorities.loaderId(TAG, "yourLocalIdLoader");
    private static final int HELPERS_LOADER_ID = Authorities.loaderId(TAG, "helpersLoader");

    @BindView(R.id.invite_beloved_helper_listview)
    ListView mHelpersList;
    @BindView(R.id.invite_beloved_someone_from_evvinex_root)
    View mInviteSomeoneFromEvviNexRoot;
    @BindView(R.id.invite_beloved_self_care_button)
    View mSelfCareButtonRoot;

    private InviteBelovedHelperAdapter mAdapter;
    /**
     * Starts as the logging FALLBACK, so clicks before setCallback, or after setCallback(null),
     * never dereference null.
     */
    private Callback mCallback = Callback.FALLBACK;

    /**
     * The session person's Contact, set only by the person loader. It stays null until that loader
     * delivers a non-empty cursor, and a self-care click before then passes null to the callback.
     */
    private Contact mContact;

    public InviteBelovedFragment() {
    }

    public static InviteBelovedFragment newInstance() {
        return new InviteBelovedFragment();
    }

    public void setCallback(@Nullable Callback callback) {
        mCallback = callback != null ? callback : Callback.FALLBACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, and with it mAdapter, mContact and
        // mCallback. That is why onActivityCreated reuses an existing adapter.
        setRetainInstance(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a retained instance the adapter and its cursor already exist and are handed to the
        // new ListView instead of being rebuilt.
        if (mAdapter == null) {
            mAdapter = new InviteBelovedHelperAdapter(getBaseActivity());
        }
        mHelpersList.setAdapter(mAdapter);

        // initLoader reuses a loader that already exists under the same id, so after recreation
        // the last results are redelivered rather than queried again.
        getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);
        getLoaderManager().initLoader(YOU_PERSON_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // Hidden on every new view; onLoadFinished decides whether it reappears.
        mInviteSomeoneFromEvviNexRoot.setVisibility(View.GONE);

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_beloved_invite;
    }

    @OnClick(R.id.invite_beloved_self_care_button)
    void onInviteSelfCareButtonClickAsked() {
        mCallback.onCreateBelovedAsked(mContact);
    }

    @OnClick(R.id.invite_beloved_contact_button)
    void onInviteContactButtonClickAsked() {
        mCallback.onInviteBelovedContactAsked(TAG);
    }

    @OnClick(R.id.invite_beloved_input_button)
    void onInviteInputButtonClickAsked() {
        mCallback.onInviteSomeoneBelovedAsked();
    }

    @OnItemClick(R.id.invite_beloved_helper_listview)
    void onInviteHelperListClickAsked(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        // The adapter's item is a Cursor, and restore reads its current row by the column indices
        // of BelovedHelpersQuery. The list must therefore be backed by a cursor with that
        // projection.
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (cursor != null) {
            final Contact contact = InviteBelovedHelperAdapter.BelovedHelpersQuery.restore(cursor);
            mCallback.onCreateBelovedAsked(contact);
       }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than the two declared ones.
        Loader loader = null;
        if (id == YOU_PERSON_LOADER_ID) {
            // Both loaders are keyed on the session person id. For the helpers query it becomes
            // the argument of SELECTION, which leaves out the helper row with that id.
            loader = PersonAdapter.loadPersonWithBasicContactInfos(getActivity(), SessionController.getInstance().getPersonId());
        } else if (id == HELPERS_LOADER_ID)
            loader = InviteBelovedHelperAdapter.createBelovedHelperAdapterLoader(getActivity(), SessionController.getInstance().getPersonId());

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        final Cursor cursor = (Cursor) loaderResult.data;
        // An empty result returns before touching the views. With zero helper rows the adapter
        // keeps its previous cursor and the helper section keeps its current visibility, which is
        // GONE on a fresh view.
        if (cursor == null || !cursor.moveToFirst() || cursor.isClosed())
            return;

        if (loader.getId() == YOU_PERSON_LOADER_ID) {
            // PersonAdapter.restore reads the first row, where moveToFirst above left the cursor.
            final Person person = PersonAdapter.restore(cursor);

            mContact = person.getContact();
            // This is the only place the button's visibility changes, and only to visible. For a
            // beloved person the button keeps the visibility the layout gives it.
            if (!person.isBeloved()) {
                mSelfCareButtonRoot.setVisibility(View.VISIBLE);
            }
        } else if (loader.getId() == HELPERS_LOADER_ID) {
            mAdapter.swapCursor(cursor);
            // The "someone from EvviNex" section shows only when at least one helper row exists.
            mInviteSomeoneFromEvviNexRoot.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Implemented by the host to receive the three choices. FALLBACK only logs a warning for each
     * one.
     */
    public interface Callback {
        Callback FALLBACK = new Callback() {
            @Override
            public void onInviteSomeoneBelovedAsked() {
                Log.w(TAG, "Fallback: onInviteSomeoneBelovedAsked()");
            }

            @Override
            public void onInviteBelovedContactAsked(String tag) {
                Log.w(TAG, "Fallback: onInviteBelovedContactAsked()");
            }

            @Override
            public void onCreateBelovedAsked(Contact contact) {
                Log.w(TAG, "Fallback: onCreateBelovedAsked()");
            }
        };

        void onInviteBelovedContactAsked(String tag);

        void onInviteSomeoneBelovedAsked();

        void onCreateBelovedAsked(Contact contact);
    }

}
