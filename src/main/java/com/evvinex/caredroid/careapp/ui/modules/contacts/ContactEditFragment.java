/*
 * Edits one contact, either for a single person or, when the URI is for everyone, with a selector
 * of beloveds choosing the owner. The draft loads only once its inputs are ready: segments and, in
 * everyone mode, the beloveds list, otherwise the selected person. checkShouldLoadDraft is called
 * from both sources. On commit the draft's person local id is filled in. After a save, contact and
 * profile lists are notified. A picked resource contact can be mapped into the draft, which then
 * hides the import row.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.squareup.otto.Subscribe;

/**
 * Edit a contact.
 */
@ModuleFragment(name = {Config.CIURI_CONTACTS, "all_contacts"}, action = "edit")
public class ContactEditFragment extends BaseContactEditFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = ContactEditFragment.class.getSimpleName();

    // Derived from TAG; onCreateLoader and onLoadFinished compare against it to recognise the
    // beloveds loader.
    private static final int BELOVEDS_LIST_LOADER_ID = Authorities.loaderId(TAG, "belovedsListLoader");

    private BelovedsAdapter mBelovedsAdapter;

    // Set when the beloveds cursor arrives; in everyone mode the draft waits for it.
    private boolean mIsBelovedsListLoaded;

    // Becomes true after a picked contact is mapped into the draft and hides the import row from
    // then on.
    private boolean mContactImported = false;

    public static ContactEditFragment newInstance(Uri uri) {
        final ContactEditFragment f = new ContactEditFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        f.setArguments(args);
        // Retained across configuration changes, so fields such as mContactImported and the loaded
        // flag survive activity recreation.
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Uri uri = getUri();
        // The adapter and loader are created only in everyone mode; otherwise mBelovedsAdapter
        // stays null.
        if (ModuleUri.isEveryone(uri)) {
            mBelovedsAdapter = new BelovedsAdapter(getBaseActivity());
            mController.mBelovedsSelector.setAdapter(mBelovedsAdapter);
            getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public void onSegmentsLoaded() {
        // Segments are one prerequisite; the other may already be met, so the check also runs
        // here.
        checkShouldLoadDraft();
    }

    /**
     * Checks the view state to know if we can now load the draft
     */
    private void checkShouldLoadDraft() {
        final Uri uri = getUri();
        // Everyone mode needs mPersonYou plus the beloveds list; otherwise mPersonYou plus
        // mPersonSelected. If either is missing, nothing happens until the next call.
        if (ModuleUri.isEveryone(uri)) {
            if ((mPersonYou != null) && mIsBelovedsListLoaded) {
                loadDraft();
            }
        } else {
            if ((mPersonYou != null) && (mPersonSelected != null)) {
                loadDraft();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final Uri uri = getUri();
        if (ModuleUri.isEveryone(uri)) {
            // The selector row is shown only in everyone mode, and a selection writes the person
            // id into the draft.
            mController.mBelovedsRoot.setVisibility(View.VISIBLE);
            mController.mBelovedsSelector.setOnItemSelectedListener(new BelovedsSelectorListener());
        }

        mController.setAnalyticsModuleType("Contact");

        return view;
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        Loader loader = null;
        // Any other loader id yields null.
        if (loaderId == BELOVEDS_LIST_LOADER_ID) {
            loader = BelovedsAdapter.createListLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            // The cursor is set before the flag and the draft check, so onDraftLoaded can search
            // populated rows when it matches the draft's person.
            mBelovedsAdapter.changeCursor((Cursor) result.data);
            mIsBelovedsListLoaded = true;
            checkShouldLoadDraft();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing needs to be done when the loader is reset
    }

    @Override
    public void onDraftLoaded() {
        super.onDraftLoaded();

        final Uri uri = getUri();
        // For an existing contact in everyone mode, the selector is disabled and moved to the row
        // whose person local id equals the draft's, so the owner cannot be changed while editing.
        if (ModuleUri.isEveryone(uri) && !mIsNewEntity) {
            mController.mBelovedsSelector.setEnabled(false);
            mController.mBelovedsSelector.setSelection(new SpinnerPatch.MatchCallback() {
                @Override
                public boolean match(int position) {
                    final Cursor c = (Cursor) mController.mBelovedsSelector.getItemAtPosition(position);
                    // A null row never matches.
                    return c != null && PersonAdapter.restore(c).getLocalId() == mDraft.getPersonLocalId();
                }
            });
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        super.restoreFieldsFromDraft();

        if (ensureView() && (mDraft != null)) {
            // The import row is offered only for new contacts not already filled by an import.
            mController.mImportRoot.setVisibility(mIsNewEntity && !mContactImported ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void prepareDraftForCommit() {
        super.prepareDraftForCommit();

        final Uri uri = getUri();
        // Outside everyone mode the selected person always owns the contact. In everyone mode an
        // id already set is kept, and only 0 falls back to the selector's current row. For
        // example, a new draft still at 0 takes that row's person local id.
        if (!ModuleUri.isEveryone(uri)) {
            mDraft.setPersonLocalId(mPersonSelected.getLocalId());
        } else if (mDraft.getPersonLocalId() == 0) {
            Cursor item = (Cursor) mController.mBelovedsSelector.getSelectedItem();
            if (item != null) {
                mDraft.setPersonLocalId(item.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID));
            }
        }
    }

    @Override
    public void onDraftSaved(boolean saved) {
        // Only a successful save notifies. A single-person URI refreshes that person's contacts,
        // and everyone mode refreshes the beloved-linked list. Both refresh the profile for the
        // entity id before the base handling runs.
        if (saved) {
            final Uri uri = getUri();
            if (!ModuleUri.isEveryone(uri)) {
                ContactsAdapter.notifyContactsChanges(getActivity(), ModuleUri.getPersonId(uri));
            } else {
                ContactsAdapter.notifyContactsWithBelongBelovedUriChanges(getActivity(), ModuleUri.getPersonId(uri));
            }
            ProfileAdapter.notifyContactChanges(getActivity(), ModuleUri.getEntityId(uri));
        }

        super.onDraftSaved(saved);
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Events for other targets, and cancelled ones, are ignored.
        if (!event.hasTargetTag(TAG_CONTACT)) {
            return;
        } else if (event.isCancelled()) {
            return;
        }

        if (event.isProcessed()) {
            switch (event.getType()) {
                case CONTACT:
                    // The flag is set before restoreFieldsFromDraft, so that call already hides
                    // the import row.
                    mContactImported = true;
                    ResourceContact.map((ResourceContact) event.getResource(), mDraft);
                    restoreFieldsFromDraft();
                    break;
                default:
                    break;
            }
        } else if (event.isFailed()) {
            // A failed pick shows the event's error message as an alert.
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getActivity()), CareDroidToast.Style.ALERT);
        }
    }

    private class BelovedsSelectorListener implements AdapterView.OnItemSelectedListener {
        private ContactEditFragment fragment;

        private BelovedsSelectorListener() {
            fragment = ContactEditFragment.this;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
            final String tag = TAG;
            final Cursor item = (Cursor) fragment.mBelovedsAdapter.getItem(position);
            // A null row leaves the draft's person local id unchanged.
            if (item != null) {
                fragment.mDraft.setPersonLocalId(item.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

    }
}
