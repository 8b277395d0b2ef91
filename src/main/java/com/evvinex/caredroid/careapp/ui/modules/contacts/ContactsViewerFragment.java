/*
 * Shows one contact's profile on top of BaseProfileFragment. The loader set up in
 * onActivityCreated reads the contact whose id is the module Uri's entity id, and onLoadFinished
 * restores it into mContact and fills the view, or asks the callback to finish when no row comes
 * back. The toolbar sends cancel, edit and delete requests; delete goes through the base
 * confirmation dialog before ContactDeleteAction starts. Successful sync completions restart the
 * loader, and the loader is destroyed with the view.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.squareup.otto.Subscribe;

@ModuleFragment(action = "viewer", name = {"contacts", "all_contacts"})
public class ContactsViewerFragment extends BaseProfileFragment implements
        LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = ContactsViewerFragment.class.getSimpleName();

    private final static int CONTACT_LOADER_ID = Authorities.loaderId(TAG, "contactLoader");

    @BindView(R.id.module_contact_viewer_toolbar)
    Toolbar mToolbar;

    private Contact mContact;

    // Never null: setCallback swaps null for the fallback, so the toolbar handlers and the delete
    // action can call it directly.
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static ContactsViewerFragment newInstance(Uri uri) {
        final ContactsViewerFragment f = new ContactsViewerFragment();
        final Bundle args = new Bundle();

        // Put the module Uri into argument
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        // Retained across configuration changes, so mContact survives a rotation; mCallback is
        // taken again from the parent fragment in onActivityCreated.
        f.setRetainInstance(true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setCallback(final ModuleCallback callback) {
        mCallback = (callback == null ? ModuleCallback.Fallback.INSTANCE : callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Throws if a parent exists but is not a ModuleCallback; a null parent leaves the fallback
        // in place.
        ModuleCallback parentFragment = (ModuleCallback) getParentFragment();
        setCallback(parentFragment);

        Analytics.getInstance().trackModuleEvent("Item viewed", "Contact");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_contact_viewer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar is a bound field, so it must already be set when the base onCreateView returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation closes the viewer with a cancelled-edit Uri addressed to everyone,
                // not to this contact's person.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Stays false for unknown items so that menu clicks this listener does not handle
                // are not consumed.
                boolean b = true;
                switch (menuItem.getItemId()) {
                    case R.id.menu_edit:
                        // mCurrentContactId is inherited state; the edit Uri carries it as the
                        // entity id under this fragment's person.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                                .forPerson(getUri())
                                .on("contacts")
                                .withId(mCurrentContactId)
                                .build());
                        break;
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        break;
                    default:
                        b = false;
                        break;
                }

                return b;
            }
        });

        initView(view);

        // Contacts doesn't have any avatar and related dossier
        mAvatarRoot.setVisibility(View.GONE);
        mDossierSection.setVisibility(View.GONE);

        return view;
    }


    @Override
    protected boolean loadModuleUriComponents() {
        // Module Uri components are loaded only outside everyone mode.
        return !ModuleUri.isEveryone(getUri());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A retained instance outlives its old parent, so the callback is taken again from the
        // current parent; with no parent the existing callback stays.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }

        // Initialize the LoaderManager.
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader lives only as long as the view: onActivityCreated's initLoader then creates a
        // fresh one when the view is built again.
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();

    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        "onCreateLoader(): loaderId=".concat(String.valueOf(id));
        if (id == CONTACT_LOADER_ID) {
            // The loader is keyed by the entity id in the module Uri; any other id yields a null
            // loader.
            loader = ProfileAdapter.createContactLoader(getActivity(), ModuleUri.getEntityId(getUri()));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, final LoaderResult result) {
        "onLoadFinished(): loader id=".concat(String.valueOf(loader.getId()));
        Cursor cursor;

        if (loader.getId() == CONTACT_LOADER_ID) {
            cursor = (Cursor) result.data;
            // With a null or empty cursor there is no contact to show, so the module is asked to
            // finish using the finish Uri derived from this fragment's Uri.
            if ((cursor == null) || !cursor.moveToFirst()) {
                mCallback.onModuleActionAsked(ModuleUtils.finishUri(getUri()));
                return;
            }

            // Fill the model contact from cursor
            mContact = ProfileAdapter.ProfileQuery.restore(cursor);
            // mContact is kept so that a later delete can show the contact's best name.
            updateContactInfos(mContact);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // Nothing to do

    }

    @Subscribe
    public void onSyncContactsChanged(ContactsSyncEvent event) {
        "onSyncContactsChanged(): event: ".concat(String.valueOf(event));
        // Refreshes only when a contact sync completes at progress 100 with a null result, for
        // this Uri's person, outside everyone mode; a progress-50 event or one for another person
        // does nothing.
        if (event.getProgress() == 100
                && CareDroidException.isNull(event.getResult())
                && event.getLocalId() == ModuleUri.getPersonId(getUri())
                && !ModuleUri.isEveryone(getUri())) {
            // Restart loader to refresh information
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // The everyone-mode counterpart: any sync that completes at 100 with a null result
        // restarts the loader.
        if (event.getProgress() == 100
                && CareDroidException.isNull(event.getResult())
                && ModuleUri.isEveryone(getUri())) {
            // Restart loader to refresh information
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
        event.isFailed();
    }

    @Override
    protected void onContactAvatarChanged() {
        // No-op
    }

    @Override
    protected int getContactAvatarLoaderId() {
        // There is no avatar loader id to pass
        return -1;
    }

    @Override
    protected int getContactAvatarSaverId() {
        // There is no avatar saver id to pass
        return -1;
    }

    final void onDeleteItemAsked() {
        // Before the contact has loaded, a delete request does nothing.
        if (mContact != null) {
            showConfirmationDialog(mContact.getBestName(), getString(R.string.delete_confirmation_dialog_contact));
        }
    }

    @Override
    protected void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // Runs after the base dialog handling; the action gets this viewer's Uri and callback and
        // is started for the Contact class.
        new ContactDeleteAction(getBaseActivity(), getUri(), mCallback).start(Contact.class);
    }
}
