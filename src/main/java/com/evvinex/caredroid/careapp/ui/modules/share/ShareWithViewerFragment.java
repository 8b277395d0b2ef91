/*
 * Shows a read-only profile of one contact, selected by the entity id in the module URI. A single
 * contact loader fills the profile views through updateContactInfos. If the loader finds no row,
 * the fragment asks its callback to finish the module. The loader is restarted after a successful
 * beloved sync so the profile is read again. Edit and delete actions, the avatar camera, the
 * dossier section and avatar clicks are all turned off, and toolbar navigation sends a cancelled
 * close.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.squareup.otto.Subscribe;

/**
 * Registered for the viewer action of share_with, the action that ShareWithFragment.onItemClick
 * asks for.
 */
@ModuleFragment(action = "viewer", name = "share_with")
public class ShareWithViewerFragment extends BaseProfileFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = ShareWithViewerFragment.class.getSimpleName();

    private static final int CONTACT_LOADER_ID = Authorities.loaderId(TAG, "contactLoader");

    @BindView(R.id.module_contact_viewer_toolbar) Toolbar mToolbar;

    public static ShareWithViewerFragment newInstance(Uri uri) {
        final ShareWithViewerFragment fragment = new ShareWithViewerFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        // The instance is retained across configuration changes, so onCreate runs once while
        // onCreateView and onActivityCreated run again. That is why the callback is read again
        // from the parent in onActivityCreated.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Analytics.getInstance().trackModuleEvent("Item viewed", "Helpers");
        // The cast throws unless the parent implements ModuleCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // Removing edit and delete from the toolbar menu leaves the viewer read-only.
        mToolbar.getMenu().removeItem(R.id.menu_edit);
        mToolbar.getMenu().removeItem(R.id.menu_delete);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation sends a cancelled close for everyone through the callback, rather
                // than leaving the fragment directly.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        // initView binds the profile views before their visibility is set. The avatar is shown
        // without the camera, and clicking it does nothing.
        initView(view);
        mAvatarRoot.setVisibility(View.VISIBLE);
        mAvatarCamera.setVisibility(View.GONE);
        mDossierSection.setVisibility(View.GONE);
        mAvatarRoot.setOnClickListener(null);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_contact_viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
        // initLoader reuses a live loader. Because onDestroyView destroys it, each new view
        // queries the contact again.
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        new StringBuilder("onCreateLoader(): loaderId=").append(id);
        Loader loader = null;
        if (id == CONTACT_LOADER_ID) {
            loader = ProfileAdapter.createContactLoader(getActivity(), ModuleUri.getEntityId(getUri()));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());
        if (loader.getId() == CONTACT_LOADER_ID) {
            final Cursor cursor = (Cursor) result.data;
            // With no row, the callback receives the finish URI that ModuleUtils.finishUri builds
            // from this fragment's URI.
            if (cursor != null && cursor.moveToFirst()) {
                updateContactInfos(ProfileAdapter.ProfileQuery.restore(cursor), false);
            } else {
                mCallback.onModuleActionAsked(ModuleUtils.finishUri(getUri()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        /* Do nothing */
    }

    @Subscribe
    @Override
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        new StringBuilder("onSyncBelovedsChanged(): event: ").append(event);
        // Sync has succeeded
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        event.isFailed();
    }

    @Override
    protected int getContactAvatarLoaderId() {
        return -1;
    }

    @Override
    protected int getContactAvatarSaverId() {
        return -1;
    }

    @Override
    protected void onContactAvatarChanged() {
        /* Do nothing */
    }

}
