/*
 * Edits one stored model through a draft copy. Once both the selected person and the current user
 * are known, loadDraft requests the entity named by the module URI through Content.Edit. The
 * RestoreContentEvent carrying this fragment's loader id then supplies mDraft, or an empty new
 * draft, and a deep clone of it is kept as mLoadedDraft for change detection. Subclasses move
 * values between views and mDraft through restoreFieldsFromDraft and prepareDraftFromFields.
 * Saving validates, stores asynchronously, and on the matching StoreContentEvent asks the parent
 * ModuleCallback to close the editor. Cancel and back close at once only when nothing changed;
 * otherwise a keep/discard dialog decides.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import butterknife.OnClick;
import butterknife.Optional;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Edit fragment for module content, working on a draft of the content. */
@SuppressWarnings("unchecked")
public abstract class BaseEditFragment<T extends BaseCachedModel> extends BaseFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private static final String TAG = BaseEditFragment.class.getSimpleName();

    /**
     * These keys carry both drafts and the new-entity flag across recreation, so the model objects
     * must be Parcelable.
     */
    private static final String KEY_LOADED_DRAFT = Authorities.stateName(TAG, "loadedDraft");
    private static final String KEY_CURRENT_DRAFT = Authorities.stateName(TAG, "currentDraft");
    private static final String KEY_IS_NEW = Authorities.stateName(TAG, "isNewEntity");

    /**
     * Kept so that onDestroyView can dismiss an open unsaved-changes dialog; both dialog callbacks
     * clear it.
     */
    private AlertDialog mAlertDialog;

    /**
     * Current draft being edited, which may differ from the saved content. */
    public T mDraft;

    /**
     * The original draft loaded from database. */
    private T mLoadedDraft;

    /**
     * Indicate if the current draft is brand new (does not exist in the relevant database). */
    protected boolean mIsNewEntity;

    /**
     * Indicate if onDraftLoaded() was dispatched. */
    private boolean mOnDraftLoadedDispatched;

    /** Handler posting runnables requests for later execution. */
    private final Handler mHandler = new Handler();

    /** Runnable displaying the loading spinner. */
    private final Runnable mShowLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            // The Handler is created with the fragment on its thread, and this runnable is posted
            // with a 1000 ms delay. The spinner therefore appears only if hideProgressDialog has
            // not removed the runnable first and the view still exists.
            if (ensureView()) {
                showProgressDialog(false, R.string.loading);
            }
        }
    };

    /** Runnable displaying the saving spinner. */
    private final Runnable mShowSavingRunnable = new Runnable() {

        @Override
        public void run() {
            if (ensureView()) {
                showProgressDialog(false, R.string.saving);
            }
        }
    };

    /**
     * Set by the segment callbacks; loadDraft waits until both persons are non-null.
     */
    protected Person mPersonYou;
    protected Person mPersonSelected;

    protected ModuleCallback mCallback;

    // Static helpers

    protected static <T extends BaseCachedModel> boolean diffDrafts(T left, T right) {
        // With a null side, the result is true only when exactly one side is null. Two nulls count
        // as unchanged; draft against null counts as changed.
        if (left == null || right == null) {
            return (left == null) ^ (right == null);
        }
        try {
            // Compares the two objects over left's dirty-field set; any differing field means
            // changed. Errors are rethrown unchecked, so they reach hasUnsavedChanges.
            return BaseDao.getDirtyFieldsExt(left, right, left.getDirtyFields()).count() > 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Fragment life-cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or this cast throws. A missing parent
        // gets the fallback callback.
        setCallback((ModuleCallback) getParentFragment());
        // Restoring a non-null mDraft makes loadDraft skip the database. Restoring mLoadedDraft
        // keeps comparisons against the original snapshot rather than the state at recreation.
        if (savedInstanceState != null) {
            mLoadedDraft = savedInstanceState.getParcelable(KEY_LOADED_DRAFT);
            mDraft = savedInstanceState.getParcelable(KEY_CURRENT_DRAFT);
            mIsNewEntity = savedInstanceState.getBoolean(KEY_IS_NEW);
        } else {
            mDraft = null;
            mLoadedDraft = null;
            mIsNewEntity = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mDraft is null until the first load completes; after that, fields are refilled from the
        // draft on every resume.
        if (ensureView() && mDraft != null) {
            prepareViewConstraints();
            restoreFieldsFromDraft();
        }
    }

    @Override
    public boolean onToolbarBackPressed() {
        // When changes exist, hasUnsavedChanges has already shown the dialog. Returning true
        // consumes the back press in both cases.
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
        return true;
    }

    @Override
    public boolean onBackButtonPressed() {
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Current field values are pulled into mDraft before saving, so unsaved typing survives
        // recreation.
        prepareDraftFromFields();

        outState.putParcelable(KEY_LOADED_DRAFT, mLoadedDraft);
        outState.putParcelable(KEY_CURRENT_DRAFT, mDraft);
        outState.putBoolean(KEY_IS_NEW, mIsNewEntity);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so that a dialog opened for this view does not stay on screen
        // after the view is gone.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    // Module life-cycle

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        mPersonSelected = selectedPerson;
    }

    @Override
    public void onSegmentUserLoaded(Person you) {
        mPersonYou = you;
    }

    @Override
    public void onSegmentsLoaded() {
        // Loading waits until both persons are known, whichever callback arrives last.
        if (mPersonSelected != null && mPersonYou != null) {
            loadDraft();
        }
    }

    @Override
    public boolean offlineModeSupported(Uri moduleUri) {
        // Editing offline is allowed only when the entity with the URI's id exists locally and
        // UiUtils.allowEdition accepts it. Any error is reported and yields false.
        boolean canEditOffline = false;
        try {
            @SuppressWarnings("unchecked")
            final QueryBuilder<BaseCachedModel, Long> queryBuilder = (QueryBuilder<BaseCachedModel, Long>) Content.getInstance().getDao(getEntityClass()).queryBuilder();
            queryBuilder.where().eq("_id", ModuleUri.getEntityId(moduleUri));
            final BaseCachedModel restoredDraft = queryBuilder.queryForFirst();

            canEditOffline = ((restoredDraft != null) && UiUtils.allowEdition(restoredDraft));
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Error while trying to figure out if we can edit offline.", e);
        }
        return canEditOffline;
    }

    @Override
    protected void showProgressDialog(boolean finishableModal, String progressLabel) {
        // Labels are matched by text against string resources. The saving and loading labels are
        // deferred by 1000 ms through the runnables; any other label is shown immediately by the
        // superclass.
        if (TextUtils.equals(progressLabel, getString(R.string.saving))) {
            mHandler.postDelayed(mShowSavingRunnable, 1000);
        } else if (TextUtils.equals(progressLabel, getString(R.string.loading))) {
            mHandler.postDelayed(mShowLoadingRunnable, 1000);
        } else {
            super.showProgressDialog(finishableModal, progressLabel);
        }
    }

    @Override
    public void hideProgressDialog() {
        // Removing both pending runnables cancels a spinner that has not appeared yet; super then
        // hides one that is already showing.
        mHandler.removeCallbacks(mShowLoadingRunnable);
        mHandler.removeCallbacks(mShowSavingRunnable);
        super.hideProgressDialog();
    }

    // Edit / Details life-cycle

    @Nullable
    @Optional
    @OnClick(R.id.module_edit_cancel_button)
    public void onCancelButtonClicked() {
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
    }

    @Nullable
    @Optional
    @OnClick(R.id.module_edit_save_button)
    public void onSaveButtonClicked() {
        saveDraft();
    }

    /**
     * Check whether the current content has unsaved changes.
     *
     * @return
     *      True if unsaved changes needs the user intervention, <code>false</code> otherwise.
     */
    protected boolean hasUnsavedChanges() {
        // Fields are synced into mDraft first, so the comparison with the load-time snapshot
        // includes edits not yet read from the views.
        prepareDraftFromFields();
        // Before any load finishes, both drafts are null and this reports no change, so cancel
        // closes directly.
        if (hasDraftChanged(mLoadedDraft, mDraft)) {
            showUnsavedChangesAlert();
            return true;
        }
        return false;
    }

    /**
     * Show module save/discard dialog. */
    private void showUnsavedChangesAlert() {
        // Both buttons and a cancel report back to this fragment, and each path clears
        // mAlertDialog.
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.module_edit_unsaved_changes)
                .setPositiveButton(R.string.module_edit_keep_editing, this)
                .setNegativeButton(R.string.module_edit_discard, this)
                .setOnCancelListener(this)
                .show();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        mAlertDialog = null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mAlertDialog = null;
        // Only discard closes the editor; keep editing and any other button just leave the dialog
        // closed.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancelEditFragment();
                break;
            case DialogInterface.BUTTON_POSITIVE:
            default:
                break;
        }
    }

    public void cancelEditFragment() {
        // Asks the parent to close with a cancelled result, addressed with the person and entity
        // name taken from this fragment's URI.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on(ModuleUri.getEntityName(getUri())).build());
    }

    private void setCallback(ModuleCallback callback) {
        // Substituting the fallback means mCallback is never null afterwards.
        mCallback = (callback == null ? ModuleCallback.Fallback.INSTANCE : callback);
    }

    /**
     * Load (and restore if necessary) the content to view/edit. */
    public void loadDraft() {
        // No query runs in this branch, so a restored mLoadedDraft is left as it was.
        if (mDraft != null) {
            // Draft already loaded or restored from a saved instance state:
            // dispatch onDraftLoaded() on the next message queue cycle.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchDraftLoaded();
                }
            });
        } else {
            final Dao<T, Long> dao = Content.getInstance().getDao(getEntityClass());
            final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            try {
                setupDraftLoader(queryBuilder);
            } catch (SQLException e) {
                Log.e(TAG, "Failed to restore or load the content.", e);
                CareDroidToast.showTextResource(getActivity(), R.string.module_edit_load_error, CareDroidToast.Style.ALERT);
            }
            loadDraftFromDatabase(queryBuilder);
        }
    }

    /**
     * Configure the argument query builder to load the content referenced by this fragment. */
    protected void setupDraftLoader(QueryBuilder<T, Long> queryBuilder) throws SQLException {
        // Default lookup by the entity id in the URI; subclasses override this to select the row
        // by other columns.
        queryBuilder.where().idEq(ModuleUri.getEntityId(getUri()));
    }

    /**
     * Load asynchronously the original content to edit from database. */
    protected boolean loadDraftFromDatabase(QueryBuilder<T, Long> queryBuilder) {
        // A load already running under this id is not restarted, and no second spinner is posted;
        // the false return tells the caller that nothing new began.
        final long loaderId = getDraftLoaderId();

        final Class<T> entityClass = getEntityClass();

        final boolean started;
        final Content.Edit edit = content().getEdit();
        started = !Content.Edit.hasLoadTask(loaderId);
        if (started) {
            mHandler.postDelayed(mShowLoadingRunnable, 1000);
            edit.load(loaderId, entityClass, queryBuilder, null);
        }
        return started;
    }

    /**
     * The row counts as new when nothing was found or when the loaded model is flagged new. In
     * either case an empty draft marked new takes its place.
     */
    private void onDraftLoadedFromDatabase(T result) {
        mDraft = result;
        mIsNewEntity = (mDraft == null || mDraft.isNew());
        if (mDraft == null) {
            mDraft = getEmptyDraftInternal();
        }
        mDraft.setIsDraft(true); // all new/edit contents are draft.
        dispatchDraftLoaded();
        // The snapshot is taken only once. A snapshot restored from saved state survives a reload,
        // so edits made before recreation still count as unsaved.
        if (mLoadedDraft == null) {
            mLoadedDraft = (T) mDraft.deepClone();
        }
    }

    /**
     * Dispatch event alerting onDraftLoaded() to concrete fields storing user inputs,
     * if original content is loaded successfully. */
    final void dispatchDraftLoaded() {
        // onDraftLoaded runs once per fragment instance, while the view constraints and field
        // values are refreshed on every dispatch that finds a view.
        if (!mOnDraftLoadedDispatched) {
            mOnDraftLoadedDispatched = true;
            onDraftLoaded();
        }
        if (ensureView()) {
            prepareViewConstraints();
            restoreFieldsFromDraft();
        }
    }

    /**
     * Initiate the process to save the content represented by this fragment.
     * Extract content from UI data, then continue process is data are valid. */
    public final void saveDraft() {
        // When edition is not allowed, an info toast is shown and nothing is read or saved.
        final boolean allowEdition = UiUtils.allowEdition(mDraft);
        if (!allowEdition) {
            CareDroidToast.showTextResource(getActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
        } else {
            prepareDraftFromFields();
            if (isDraftValid()) {
                prepareDraftForCommit();
                // The draft flag is cleared only after validation and commit preparation pass; a
                // failed validation leaves the draft flagged.
                mDraft.setIsDraft(false);
                saveDraftToDatabase();
            }
        }
    }

    /**
     * Asynchronously save the draft into database. */
    protected boolean saveDraftToDatabase() {
        // Same running-task guard as loading, keyed by the saver id.
        final long saverId = getDraftSaverId();
        final boolean started;
        final Content.Edit edit = content().getEdit();
        started = !Content.Edit.hasSaveTask(saverId);
        if (started) {
            mHandler.postDelayed(mShowSavingRunnable, 1000);
            content().getEdit().save(saverId, getEntityClass(), mDraft);
        }
        return started;
    }

    /**
     * Check whether the user has changed any data of the edited content. */
    protected boolean hasDraftChanged(T left, T right) {
        return diffDrafts(left, right);
    }

    /**
     * Retrieve the class of the content to load. */
    protected Class<T> getEntityClass() {
        // The model class comes from the module configuration registered for this URI; the cast is
        // unchecked.
        return (Class<T>) ModulesProvider.getInstance().get(getUri()).getModelClass();
    }

    /**
     * @return the loader id of the task loading of original content. */
    public long getDraftLoaderId() {
        // The id is derived from TAG plus this instance's identity hash, so each fragment instance
        // has its own id. A recreated fragment gets a new id, so it does not match events from the
        // previous instance's task.
        return Authorities.loaderId(TAG, "loaderId" + System.identityHashCode(this));
    }

    /**
     * @return
     *      The loader id of the task saving the edited content.
     */
    public long getDraftSaverId() {
        return Authorities.loaderId(TAG, "saverId" + System.identityHashCode(this));
    }

    @Subscribe
    public void onRestoreDraftEvent(RestoreContentEvent event) {
        // Bus events for other fragments' loads carry other ids and are ignored here.
        if (event.getLoaderId() == getDraftLoaderId()) {
            new StringBuilder().append("onRestoreEvent(): event=").append(event);
            hideProgressDialog();
            onDraftLoadedFromDatabase((T) event.getContent());
        }
    }

    @Subscribe
    public void onStoreDraftEvent(StoreContentEvent event) {
        if (event.getLoaderId() == getDraftSaverId()) {
            new StringBuilder().append("onStoreEvent(): event=").append(event);
            hideProgressDialog();
            // A save counts as successful only when the result holds no error and a non-zero
            // content id came back.
            onDraftSaved(CareAppException.isNull(event.getResult()) && event.getContentId() != 0);
        }
    }

    /**
     * Retrieve an empty draft, and mark it as new content creation. */
    private T getEmptyDraftInternal() {
        // A subclass may return null here; only a non-null draft gets the new flag.
        final T emptyDraft = getEmptyDraft();
        if (emptyDraft != null) {
            emptyDraft.setIsNew(true);
        }
        return emptyDraft;
    }

    /**
     * Convenience overload for a result without a result URI.
     */
    public void onDraftSaved(boolean success) {
        onDraftSaved(success, null);
    }

    /**
     * On success, analytics are logged, a sync is requested, and content observers are notified
     * before the close-send action goes to the parent; otherwise a close-failed action is sent. A
     * result URI is attached only when one is given.
     */
    public void onDraftSaved(boolean success, Uri resultUri) {
        final ModuleUri moduleUriBuilder;
        if (success) {
            logEntityAnalytics();
            syncModule();
            Content.getInstance().getSyncableDao(getEntityClass(), true).notifyContentChanges();
            moduleUriBuilder = ModuleUri.performActionEditCloseSend();
        } else {
            moduleUriBuilder = ModuleUri.performActionEditCloseFailed();
        }
        if (resultUri != null) {
            moduleUriBuilder.withModuleResultUri(resultUri);
        }

        final ModuleConfig moduleConfig = ModulesProvider.getInstance().get(getUri());
        mCallback.onModuleActionAsked(moduleUriBuilder.forPerson(getUri()).on(moduleConfig.getName()).build());
    }

    public void logEntityAnalytics() {
        // mIsNewEntity chooses between the added and edited labels for the module's analytics
        // type.
        final String replace = mIsNewEntity ? "Item added" : "Item edited";
        Analytics.getInstance().trackModuleEvent(replace, ModulesProvider.getInstance().get(getUri()).getAnalyticsType());
    }

    protected void syncModule() {
        // Requests a sync only for this module's content type, for the person in the URI.
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[] { ModulesProvider.getInstance().get(getUri()).getContentType() });
    }

    /**
     * Empty hook run before restoreFieldsFromDraft in both onResume and dispatchDraftLoaded, so
     * subclasses can set view constraints before values are filled in.
     */
    public void prepareViewConstraints() {}

    /**
     * Create an empty draft for edition. */
    public abstract T getEmptyDraft();

    /**
     * Dispatched on module creation, when the original content is loaded. */
    public abstract void onDraftLoaded();

    /**
     * Push new data into view constraints. */
    public abstract void restoreFieldsFromDraft();

    /**
     * Extract user inputs into draft fields. */
    public abstract void prepareDraftFromFields();

    /**
     * Check whether the content is valid before saving into database. */
    public abstract boolean isDraftValid();

    /**
     * Persist default data before saving. */
    public abstract void prepareDraftForCommit();

}
