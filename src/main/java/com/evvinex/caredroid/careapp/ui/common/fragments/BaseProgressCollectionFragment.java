/*
 * Base for progress fragments that show a loader-backed collection. onViewCreated takes the
 * adapter from getAdapter, attaches it to the scrollable container and starts the loader
 * identified by getLoaderId. onLoadFinished swaps the result into the adapter, records the row
 * count and calls updateView, which picks the preparing, no-data or content state. Sync events
 * pass through onSyncCollectionChange and are filtered by a person id set through
 * setWaitForLoadCollectionForPersonId. A finished sync restarts the loader, and a failed sync may
 * show the no-data state. The loader is destroyed in onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.squareup.otto.Subscribe;

public abstract class BaseProgressCollectionFragment extends BaseProgressFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /** LOG_TAG **/
    public static final String TAG = BaseProgressCollectionFragment.class.getSimpleName();

    //region Attribute members
    protected AdapterExt mAdapter;
    /**
     * This is set from the exception of the last matching sync event.
     */
    protected boolean mHasErrorWhileLoading = false;
    /**
     * This is true once a matching sync has reached progress 100 or has failed.
     */
    protected boolean mFinishToLoadCollection = false;
    /**
     * Subclasses set this to false before onViewCreated to start their loaders themselves.
     */
    protected boolean mTrigDefaultLoader = true;
    /**
     * This holds the row count of the last valid result and stays 0 until the first load.
     */
    protected int mCollectionCount = 0;
    /**
     * The default of 0 matches sync events whose instance id is 0 until another id is set.
     */
    private long mWaitForLoadCollectionForPersonId;
    //endregion

    protected BaseProgressCollectionFragment() {
    }

    //region Inherited Methods
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = getAdapter();

        if (mAdapter != null && getScrollableContainer() != null) {
            getScrollableContainer().setAdapter(mAdapter);
        }

        if (mTrigDefaultLoader) {
            // initLoader reuses an existing loader with the same id instead of creating a new one.
            getLoaderManager().initLoader(getLoaderId(), getLoaderArgs(), this);
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed here, so no result is delivered after the view is gone.
        getLoaderManager().destroyLoader(getLoaderId());
        super.onDestroyView();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        new StringBuilder("onCreateLoader(): loaderId=").append(loaderId);
        // Ids other than getLoaderId yield no loader.
        return loaderId == getLoaderId() ? getLoader(loaderId, getLoaderArgs()) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        new StringBuilder("onLoadFinished(): loaderId=").append(loader.getId());
        if (loader.getId() == getLoaderId()) {
            // A null result or a closed cursor still reaches the adapter. The count and the view
            // state are left unchanged.
            if (data == null || (data.data instanceof Cursor && ((Cursor) data.data).isClosed())) {
                if (mAdapter != null) {
                    mAdapter.swapResult(data);
                }
                return;
            }

            if (mAdapter != null) {
                mAdapter.swapResult(data);
            }

            // For example, a result with 3 rows leads to the content state, and one with 0 rows
            // leads to the preparing or no-data state.
            mCollectionCount = data.getCount();
            updateView();
        }
    }

    /**
     * Update the current view
     */
    protected void updateView() {
        // With zero rows, the view keeps preparing while the sync is unfinished. Once the sync has
        // finished, the no-data state is shown with its first flag false.
        if (mCollectionCount == 0) {
            if (!mFinishToLoadCollection) {
                prepateViewForUpdate();
            } else {
                updateViewWhenNoData(!mFinishToLoadCollection, true);
            }
        } else {
            // Because && binds tighter than ||, the content animates when the container still
            // holds only CardsWrapper.getMinCount() children, or whenever mContentTransitionable
            // is true.
            if (getView() != null && (getScrollableContainer() != null && getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()) || mContentTransitionable) {
                showContentWithAnimation(true);
            } else {
                showContentWithoutAnimation(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == getLoaderId()) {
            if (mAdapter != null) {
                // Swapping in null makes the adapter drop the data before the loader resets.
                mAdapter.swapResult(null);
            }
        }
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        onSyncCollectionChange(getWaitForLoadCollectionForPersonId(), event.getResult(), event.getProgress());
    }
    //endregion

    /**
     * Get the specified loader.
     *
     * @param id   loader id
     * @param args loader's arguments
     * @return the specified loader
     * @see #getLoaderId()
     * @see #getLoaderArgs()
     */
    protected abstract Loader getLoader(int id, Bundle args);

    /**
     * Get the specified loader id.
     *
     * @return the specified loader id
     * @see #getLoader(int, android.os.Bundle)
     * @see #getLoaderArgs()
     */
    protected abstract int getLoaderId();

    protected void restartCollectionLoaderForPerson(long personId) {
        Loader loader = getLoaderManager().getLoader(getLoaderId());
        // The loader restarts only while a view exists and the loader was created and has not been
        // reset.
        if (getView() != null && loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(getLoaderId(), getLoaderArgs(), this);
        }
    }

    protected long getWaitForLoadCollectionForPersonId() {
        return mWaitForLoadCollectionForPersonId;
    }

    protected void setWaitForLoadCollectionForPersonId(long personId) {
        mWaitForLoadCollectionForPersonId = personId;
    }

    protected void onSyncCollectionChange(long instanceId, CareDroidException exception, int progress) {
        // Events for any id other than the awaited one are ignored.
        if (instanceId == mWaitForLoadCollectionForPersonId) {
            mHasErrorWhileLoading = !CareDroidException.isNull(exception);
            // For example, with no error, progress 60 leaves the sync unfinished, while progress
            // 100 finishes it and restarts the loader to read the synced rows. Any error marks the
            // sync finished.
            mFinishToLoadCollection = mHasErrorWhileLoading ? true : progress == 100;
            if (mHasErrorWhileLoading) {
                // The error state replaces the view only while the container holds no more than
                // its minimum children. Content that is already shown stays in place.
                if (!((getScrollableContainer() != null && getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()))) {
                    return;
                }
                updateViewWhenNoData(!mFinishToLoadCollection, true);
            } else if (mFinishToLoadCollection) {
                restartCollectionLoaderForPerson(instanceId);
            }
        }
    }

    @Override
    protected View getRootView() {
        // This requires getScrollableContainer to return a non-null container, but BaseFragment
        // returns null unless a subclass overrides it.
        return this.getScrollableContainer().getView();
    }

    protected AdapterExt getAdapter() {
        return null;
    }

    protected Bundle getLoaderArgs() {
        // By default the loader gets the shared empty Bundle.
        return Bundle.EMPTY;
    }

    @Override
    protected abstract int getLayoutId();

    protected abstract int getContentType();

}
