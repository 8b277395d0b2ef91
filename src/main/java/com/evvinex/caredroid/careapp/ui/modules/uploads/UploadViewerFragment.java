/*
 * Shows one upload record, looked up by the entity id in the fragment URI, and lets the user edit
 * its description, download or open its file, remove the cached copy, or delete the record.
 * onActivityCreated starts the single-row loader. onLoadFinished turns the row into an Upload with
 * UploadsAdapter.UploadQuery.restore, and updateUploadInfos fills the views and stores the result
 * in mUpload, which every button action then reads. A description save is sent through the content
 * edit layer under UPLOAD_SAVER_ID, and its outcome comes back as a StoreContentEvent. A finished
 * uploads sync for the same person restarts the loader, which runs the whole display path again.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.squareup.otto.Subscribe;

/**
 * The "files" and "viewer" pair matches the URI that UploadsAdapter.onClick builds with
 * performActionViewer().on("files").
 */
@ModuleFragment(name = "files", action = "viewer")
public class UploadViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener {

    public static final String TAG = UploadViewerFragment.class.getSimpleName();

    /**
     * This id is used by initLoader, destroyLoader and restartLoader, and onCreateLoader and
     * onLoadFinished compare against it, so all of them must use this same constant.
     */
    private static final int UPLOAD_LOADER_ID = Authorities.loaderId(TAG, "uploadLoaderId");

    /**
     * Serves two purposes: Content.Edit.hasSaveTask checks it to avoid queueing a second save, and
     * onStoreEvent uses it to pick out the results of saveFileDescription.
     */
    private static final long UPLOAD_SAVER_ID = Authorities.loaderId(TAG, "uploadSaverId");

    @BindView(R.id.module_upload_viewer_toolbar)
    Toolbar mToolbar;

    /**
     * Looked up by hand in onCreateView. It is visible only while the file is in the local cache.
     */
    Button mDeleteButton;

    /**
     * Its label switches between "open with" and "download" depending on whether the file is
     * cached.
     */
    Button mOpenButton;

    /**
     * The URI goes into the arguments under KEY_FRAGMENT_URI_ARG. Because the instance is
     * retained, the same fragment object, with its mUpload and mDownloadManager, survives when the
     * activity is recreated.
     */
    public static UploadViewerFragment newInstance(Uri pUri) {
        final UploadViewerFragment fragment = new UploadViewerFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, pUri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private View mContent;

    private DownloadManager mDownloadManager;

    private Upload mUpload;

    /**
     * Never null: it starts as the Fallback instance and setCallback replaces null with it, so
     * callers skip null checks.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public void setCallback(ModuleCallback pCallback) {
        mCallback = pCallback != null ? pCallback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A null parent gives the fallback callback. A parent that does not implement
        // ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());

        Analytics.getInstance().trackModuleEvent("Item viewed", "Upload");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar must already be bound after the base inflation, because the lines below use it
        // straight away.
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Setup toolbar
        mToolbar.inflateMenu(R.menu.toolbar_viewer);

        final Menu toolbarMenu = mToolbar.getMenu();
        // The edit action is hidden because here the description is changed in its text field and
        // saved with the send button.
        toolbarMenu.findItem(R.id.menu_edit).setVisible(false);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon reports a cancelled edit close, addressed to everyone,
                // through the callback.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Unknown items return false, so other menu handlers can still take them.
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        break;

                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });

        // Setup delete button
        mDeleteButton = (Button) mContent.findViewById(R.id.module_upload_viewer_delete_button);
        mDeleteButton.setOnClickListener(this);

        // Setup open button
        mOpenButton = (Button) mContent.findViewById(R.id.module_upload_viewer_open_with_button);
        mOpenButton.setOnClickListener(this);

        // Setup save button
        final ImageButton saveButton = (ImageButton) mContent.findViewById(R.id.module_upload_viewer_send_button);
        // Despite the view id, this button saves the description text, not the file.
        saveButton.setOnClickListener(this);

        return mContent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_upload_viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id, and results arrive in onLoadFinished.
        getLoaderManager().initLoader(UPLOAD_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loader and any running download are stopped here, because their results would
        // otherwise reach views that are being destroyed.
        getLoaderManager().destroyLoader(UPLOAD_LOADER_ID);

        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            mDownloadManager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // mUpload is null until the first load result arrives, so nothing is refreshed before
        // then.
        if (mUpload != null) {
            // Refresh the displayed info, including the cached file state and its buttons
            updateUploadInfos(mUpload);
        }

        super.onResume();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        new StringBuilder("onCreateLoader(): loaderId=").append(loaderId);
        if (loaderId == UPLOAD_LOADER_ID) {
            // Queries the single upload whose local id is the entity id of this fragment's URI.
            // Any other id gets null.
            return UploadsAdapter.createUploadsLoader(getActivity(), ModuleUri.getEntityId(getUri()));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());

        // The loader result is expected to carry a Cursor in result.data.
        final Cursor cursor = (Cursor) result.data;
        final int loaderId = loader.getId();

        if (loaderId == UPLOAD_LOADER_ID) {
            // moveToFirst returns false when the cursor is empty, meaning the row no longer
            // exists, so the callback is asked to finish this viewer instead.
            if (cursor != null && cursor.moveToFirst()) {
                updateUploadInfos(UploadsAdapter.UploadQuery.restore(cursor));
            } else {
                mCallback.onModuleActionAsked(ModuleUtils.finishUri(getUri()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        new StringBuilder("onLoaderReset(): loader id=").append(loader.getId());
    }

    /**
     * Does nothing until mUpload is loaded; the delete menu item can be tapped before the first
     * load result.
     */
    final void onDeleteItemAsked() {
        if (mUpload == null) {
            return;
        }
        // Only opens the confirmation dialog. The actual deletion runs in onConfirmationDialogOK.
        showConfirmationDialog(mUpload.getUploadFileName(), getString(R.string.delete_confirmation_dialog_upload));
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();

        // Deletion is handed to UploadDeleteAction together with the URI and the callback, so it
        // can report back to the module.
        new UploadDeleteAction(getBaseActivity(), getUri(), mCallback).start(Upload.class);
    }

    /**
     * Called from both onLoadFinished and onResume. It stores the upload and rewrites every field.
     * The cache lookup decides the button state: cached shows the delete button and the "open
     * with" label, not cached hides delete and shows "download".
     */
    private void updateUploadInfos(Upload pUpload) {
        mUpload = pUpload;
        final TextView fileNameText = (TextView) mContent.findViewById(R.id.module_upload_viewer_filename);
        final ClearEditText descriptionEdit = (ClearEditText) mContent.findViewById(R.id.module_upload_viewer_description);
        final TextView dateChangedText = (TextView) mContent.findViewById(R.id.module_upload_viewer_date_changed_value);
        final TextView dateAddedText = (TextView) mContent.findViewById(R.id.module_upload_viewer_date_added_value);

        fileNameText.setText(mUpload.getUploadFileName());
        // An empty body shows the hint instead of text.
        if (TextUtils.isEmpty(mUpload.getBody())) {
            descriptionEdit.setHint(R.string.module_upload_viewer_description_hint);
        } else {
            descriptionEdit.setText(mUpload.getBody());
        }

        // Each date is written only when present, so a missing timestamp leaves the view's current
        // text unchanged.
        if (!TextUtils.isEmpty(mUpload.getUpdatedAt())) {
            dateChangedText.setText(Formatter.CZFormatter.getInstance().formatDateTime(mUpload.getUpdatedAt()));
        }

        if (!TextUtils.isEmpty(mUpload.getCreatedAt())) {
            dateAddedText.setText(Formatter.CZFormatter.getInstance().formatDateTime(mUpload.getCreatedAt()));
        }

        if (FileFetcher.isCached(mUpload, FileCacheController.getRequiredInstance().getCache(FileCache.getDefaultParams()))) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mOpenButton.setText(R.string.module_upload_viewer_open_with);
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mOpenButton.setText(getString(R.string.module_upload_viewer_download));
        }
    }

    /**
     * Relies on mUpload having been set by updateUploadInfos. Only text that differs from the
     * stored body leads to a save. A null Editable counts as "".
     */
    private void saveFileDescription() {
        final ClearEditText descriptionEdit = (ClearEditText) mContent.findViewById(R.id.module_upload_viewer_description);
        final Editable descriptionEditable = descriptionEdit.getText();
        final String description = descriptionEditable != null ? descriptionEditable.toString() : "";
        if (!TextUtils.equals(description, mUpload.getBody())) {
            // When UiUtils.allowEdition refuses, only a toast is shown and the model is left
            // untouched.
            if (!UiUtils.allowEdition(mUpload)) {
                // Don't allow edition in some specific cases
                CareDroidToast.showTextResource(getBaseActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            } else {
                // The in-memory model is changed first and flagged non-draft and dirty. The dirty
                // flag is what makes the list row show its status marker after the save.
                mUpload.setBody(description);
                mUpload.setIsDraft(false);
                mUpload.setIsDirty(true);
                content().getEdit();
                // If a save under this id is still pending, no new one is queued, but mUpload
                // already holds the new text.
                if (!Content.Edit.hasSaveTask(UPLOAD_SAVER_ID)) {
                    content().getEdit().save(UPLOAD_SAVER_ID, Upload.class, mUpload);
                }

                Analytics.getInstance().trackModuleEvent("Item edited", "Upload");
            }
        }
    }

    /**
     * Cancels any earlier download before starting a new one, so the fragment drives at most one
     * DownloadManager at a time.
     */
    public void openWith() {
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
        }

        mDownloadManager = new DownloadManager(getBaseActivity());
        mDownloadManager.download(mUpload, true);
    }

    /**
     * The file work runs on the thread pool. The outcome is kept in the task's own fields and read
     * back in onPostExecute on the main thread, where 0 means success.
     */
    public void deleteLocalCopy() {
        new AsyncTaskCompat<Upload, Void, Void>() {

            private int result = 0;

            private int resultGeneralFailure = 1;

            private int resultMissingFile = 2;

            private int resultNotUploaded = 3;

            @Override
            protected Void doInBackground(Upload... params) {
                result = 0;
                final Upload upload = params[0];
                // A non-empty local file path is reported as "not uploaded", and nothing is
                // removed.
                if (!TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
                    result = resultNotUploaded;
                } else {
                    // The original file is deleted only after the cache entry has been removed. A
                    // failed cache removal gives the missing-file result, and a failed original
                    // delete gives the general failure.
                    if (!FileFetcher.removeFromCache(upload, FileCacheController.getRequiredInstance().getCache(FileCache.getDefaultParams()))) {
                        result = resultMissingFile;
                    } else if (!upload.deleteOriginalFile(getBaseActivity().getApplicationContext())) {
                        result = resultGeneralFailure;
                    }
                }

                return null;
            }

            @Override
            protected final void onPostExecute(Void none) {
                if (result == resultGeneralFailure) {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_delete_failed_general,
                            CareDroidToast.Style.ALERT);
                } else if (result == resultMissingFile) {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_delete_failed_missing,
                            CareDroidToast.Style.INFO);
                } else if (result == resultNotUploaded) {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_delete_failed_not_uploaded,
                            CareDroidToast.Style.INFO);
                } else {
                    // Success puts the buttons into the same state as the not-cached branch of
                    // updateUploadInfos.
                    mDeleteButton.setVisibility(View.GONE);
                    mOpenButton.setText(getString(R.string.module_upload_viewer_download));
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_delete_succeed,
                            CareDroidToast.Style.INFO);
                }
            }
        }.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, mUpload);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener, and the view id tells them apart.
        switch (v.getId()) {
            case R.id.module_upload_viewer_send_button:
                saveFileDescription();
                break;
            case R.id.module_upload_viewer_open_with_button:
                openWith();
                break;
            case R.id.module_upload_viewer_delete_button:
                deleteLocalCopy();
                break;
        }
    }

    /**
     * Events management
     */

    @Subscribe
    public void onSyncUploadsChanged(UploadsSyncEvent pEvent) {
        new StringBuilder("onSyncUploadsChanged(): event: ").append(pEvent);
        // Reloads only after a sync that reached progress 100 with no error, and only when the
        // event's local id equals the person id in this fragment's URI.
        if (pEvent.getProgress() == 100 && CareDroidException.isNull(pEvent.getResult())) {
            if (pEvent.getLocalId() == ModuleUri.getPersonId(getUri())) {
                // restartLoader throws away the old query and runs it again, so onLoadFinished and
                // updateUploadInfos run with fresh data.
                getLoaderManager().restartLoader(UPLOAD_LOADER_ID, null, this);
            }
        }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent pEvent) {
        if (pEvent.isFailed()) {
        }
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent pEvent) {
        new StringBuilder("onStoreEvent(): event=").append(pEvent);
        // Only the results of the save queued by saveFileDescription are handled here.
        if (pEvent.getLoaderId() == UPLOAD_SAVER_ID) {
            // Success requires both a null result and a non-zero content id. Anything else,
            // including id 0, goes to the error toast.
            if (CareAppException.isNull(pEvent.getResult()) && pEvent.getContentId() != 0L) {

                // Confirm the local save only while offline with an active session
                if (!NetworkController.getInstance().isConnected() && SessionController.getInstance().hasSession()) {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_save_succeed, CareDroidToast.Style.INFO);
                }

                final long personId = ModuleUri.getPersonId(getUri());
                // Notifying the person uploads URI makes loaders watching it, such as the list
                // loader, query again. A sync for this person follows.
                UploadsAdapter.notifyPersonUploadsChanged(getBaseActivity(), personId);
                UiUtils.sync(getBaseActivity(), personId, 6);
            } else {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.module_upload_viewer_save_error, CareDroidToast.Style.ALERT);
            }

        }
    }
}
