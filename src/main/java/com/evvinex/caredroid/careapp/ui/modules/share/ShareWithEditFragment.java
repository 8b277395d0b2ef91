/*
 * Shows the share-with edit screen, which offers three ways to add a helper: pick a contact by
 * email, type an email, or invite the beloved person into a real account. Each button, and each
 * processed contact-picker event aimed at this fragment, becomes a module URI handed to the parent
 * fragment's ModuleCallback. Two loaders decide whether the invite button appears. The info loader
 * restores mBeloved from the URI's person id. The status loader, run once mBeloved is known, shows
 * the button only when it returns no rows and the beloved is not the session user.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedHelperAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "share_with", action = "edit")
public class ShareWithEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener
{
    //======================================================================================================================
    // Constants
    //======================================================================================================================

    public static final String TAG = ShareWithEditFragment.class.getSimpleName();

    /**
     * Loader for the beloved's person row with basic contact data; its result fills mBeloved.
     */
    private static final int LOADER_BELOVED_INFO = Authorities.loaderId(TAG, "belovedPersonLoaderId");
    /**
     * Loader whose empty result makes the invite button appear, provided the beloved is not the
     * session user.
     */
    private static final int LOADER_BELOVED_STATUS = Authorities.loaderId(TAG, "isBelovedRealAccount");

    //======================================================================================================================
    // Fields
    //======================================================================================================================

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Block to invite Beloved in real account
     */

    private View mInviteBelovedDivider;
    private Button mInviteBeloved;
    /**
     * Null until the info loader restores it. It is kept across activity recreation because the
     * instance is retained, which lets onActivityCreated skip the info loader.
     */
    private Person mBeloved;

    //======================================================================================================================
    // Constructor
    //======================================================================================================================

    public static ShareWithEditFragment newInstance(final Uri uri)
    {
        final ShareWithEditFragment fragment = new ShareWithEditFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // Retaining the instance keeps mBeloved when the activity is recreated.
        fragment.setRetainInstance(true);
        return fragment;
    }

    //======================================================================================================================
    // BaseFragment
    //======================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or this cast throws; a missing parent
        // leaves the no-op fallback in place.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Three starting states: the beloved is already known and is not the session user, so its
        // status is loaded to decide on the button; the beloved is unknown, so load it first; or the beloved is known
        // and is the session user, so only the status is loaded.
        if (personIsNotSessionUser())
        {
            getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
        }
        else if (mBeloved == null)
        {
            getLoaderManager().initLoader(LOADER_BELOVED_INFO, null, this);
        }
        else
        {
            getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // These ids must exist in the view returned by the base class, or findViewById returns
        // null and setting the listener throws.
        view.findViewById(R.id.module_helper_someone_bton).setOnClickListener(this);
        view.findViewById(R.id.module_helper_contact_bton).setOnClickListener(this);

        // The divider and the invite button are kept in fields so showInviteButton can reveal them
        // after the status loader finishes.
        mInviteBelovedDivider = view.findViewById(R.id.module_helper_invite_bton_divider);

        mInviteBeloved = (Button) view.findViewById(R.id.module_helper_invite_bton);
        mInviteBeloved.setOnClickListener(this);

        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_helpers_edit;
    }

    //======================================================================================================================
    // View.OnClickListener
    //======================================================================================================================

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            /**
             * Pick from contact data
             */
            case R.id.module_helper_contact_bton:
                // Opens the contact picker by email for the URI's person; withTarget(TAG) is what
                // lets onResourcePickerEvent recognise the result as its own.
                mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT,
                        ResourcePicker.PickerType.CONTACT_BY_EMAIL).withTarget(TAG)).forPerson(ModuleUri.getPersonId(getUri())).on("share_with").build());
                break;

            /**
             * Input some one e-mail manually
             */
            case R.id.module_helper_someone_bton:
                // Opens the manual-email screen for the same person, with no email filled in.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("share_with_someone").build());
                break;

            /**
             * Invite beloved into real account
             */
            case R.id.module_helper_invite_bton:
                // mBeloved is set at this point, because this button only becomes visible through
                // showInviteButton after mBeloved was restored; its best name goes to the invite
                // screen.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit(mBeloved.getContact().getBestName()).forPerson(getUri()).on("share_with_beloved").build());
                break;
        }
    }

    //======================================================================================================================
    // ShareWithEditFragment
    //======================================================================================================================

    public void setCallback(ModuleCallback callback)
    {
        // A null callback falls back to the shared no-op instance, so mCallback is never null in
        // the click and event handlers.
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    //======================================================================================================================
    // BaseFragment
    //======================================================================================================================

    @Override
    public void onDestroyView()
    {
        // The status result touches mInviteBeloved and its divider, which belong to the view being
        // destroyed, so both loaders are torn down with it.
        getLoaderManager().destroyLoader(LOADER_BELOVED_INFO);
        getLoaderManager().destroyLoader(LOADER_BELOVED_STATUS);
        super.onDestroyView();
    }

    //======================================================================================================================
    // LoaderManager.LoaderCallbacks<LoaderResult>
    //======================================================================================================================

    @Override
    public Loader<LoaderResult> onCreateLoader(int loaderId, Bundle bundle)
    {
        new StringBuilder("onCreateLoader(): id= ").append(loaderId);
        Loader loader = null;

        // Both loaders key on the person id parsed from this fragment's URI.
        if (loaderId == LOADER_BELOVED_INFO)
        {
            loader = PersonAdapter.loadPersonWithBasicContactInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        }
        else if (loaderId == LOADER_BELOVED_STATUS)
        {
            loader = InviteBelovedHelperAdapter.createBelovedHelperAdapterLoader(getActivity(), ModuleUri.getPersonId(getUri()));
        }

        // Any other id returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result)
    {
        new StringBuilder("onLoadFinished(): id= ").append(loader.getId());

        // A null or closed cursor is ignored, and the screen stays as it is.
        final Cursor cursor = (Cursor) result.data;
        if (cursor != null && !cursor.isClosed())
        {
            if (loader.getId() == LOADER_BELOVED_INFO)
            {
                // An empty info result leaves mBeloved null, so the status loader is never started
                // and the invite button stays as laid out.
                if (cursor.moveToFirst())
                {
                    mBeloved = PersonAdapter.restore(cursor);
                    // Unlike onActivityCreated, this path starts no status loader when the beloved
                    // is the session user.
                    if (personIsNotSessionUser())
                    {
                        getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
                    }
                }
            }
            else if (loader.getId() == LOADER_BELOVED_STATUS)
            {
                // Example: the beloved is person 7 and the session user is person 3; a status
                // cursor with zero rows shows the button, while one or more rows do not.
                if (cursor.getCount() == 0 && personIsNotSessionUser())
                {
                    showInviteButton();
                }
            }
        }
    }

    /**
     * Nothing to release, because the cursor is read only inside onLoadFinished and is not kept.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }

    //======================================================================================================================
    // Events
    //======================================================================================================================

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event)
    {
        // Only events tagged for this fragment and not cancelled are handled; the processed case
        // is checked before the failed case.
        if (event.hasTargetTag(TAG) && !event.isCancelled())
        {
            if (event.isProcessed())
            {
                switch (event.getType())
                {
                    case CONTACT:
                    {
                        final ResourceContact resourceContact = (ResourceContact) event.getResource();
                        if (resourceContact != null)
                        {
                            // The contact's default email leads to the same manual-email screen as
                            // the someone button, with that email filled in.
                            final String email = resourceContact.get(ResourceContact.CONTACT_EMAIL_DEFAULT).toString();
                            mCallback.onModuleActionAsked(ModuleUri.performActionEdit(email).forPerson(getUri()).on("share_with_someone").build());
                        }
                        break;
                    }
                }
            }
            else if (event.isFailed())
            {
                // On failure any progress dialog is dismissed and the error message is shown as an
                // alert toast.
                hideProgressDialog();
                CareDroidToast.create(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
            }
        }
    }

    //======================================================================================================================
    // Internal
    //======================================================================================================================

    private void showInviteButton()
    {
        // Reveals the divider and labels the button with the beloved's best name, so mBeloved must
        // already be set.
        mInviteBelovedDivider.setVisibility(View.VISIBLE);
        mInviteBeloved.setText(getString(R.string.module_helpers_invite_person_bton, mBeloved.getContact().getBestName()));
        mInviteBeloved.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true if the beloved is loaded and is not the current session user
     */
    private boolean personIsNotSessionUser()
    {
        // Compares the session person id with the beloved's id using equals. A null mBeloved gives
        // false, so while the info load is pending the beloved counts as not confirmed as someone
        // else.
        return mBeloved != null && !SessionController.getInstance().getPersonId().equals(mBeloved.getId());
    }
}
