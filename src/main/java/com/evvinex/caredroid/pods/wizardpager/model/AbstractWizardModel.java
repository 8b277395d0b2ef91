package com.evvinex.caredroid.pods.wizardpager.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a wizard and their data: listeners are told when a page's data or the sequence of
 * pages changes; the data of every page is saved to and loaded from a Bundle by page key.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected final Context mContext;
    private final Uri mUri;
    private final List<ModelCallbacks> mListeners = new ArrayList<>();
    protected PageList mRootPageList;

    public AbstractWizardModel(final Context context, final Uri uri) {
        this(context, uri, true);
    }

    /**
     * @param createRootPageList false for a subclass that builds the pages itself, after its own
     *                           fields are set (it must then set {@link #mRootPageList}).
     */
    public AbstractWizardModel(final Context context, final Uri uri, final boolean createRootPageList) {
        mContext = context;
        mUri = uri;
        // onNewRootPageList runs inside this constructor, before a subclass's own fields are set.
        // Pass false if it needs them.
        if (createRootPageList) {
            mRootPageList = onNewRootPageList();
        }
    }

    protected abstract PageList onNewRootPageList();

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void onPageDataChanged(final Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public Page findByKey(final String key) {
        return mRootPageList.findByKey(key);
    }

    /**
     * A null Bundle leaves every page's data as it is.
     */
    public void load(final Bundle savedValues) {
        if (savedValues == null) {
            return;
        }
        // Keys with no page in the tree are skipped. findByKey searches every branch, so pages of
        // branches not chosen are restored too.
        for (String key : savedValues.keySet()) {
            final Page page = mRootPageList.findByKey(key);
            if (page != null) {
                // resetData notifies, so restoring a BranchPage may change the page tree mid-load.
                page.resetData(savedValues.getBundle(key));
            }
        }
    }

    public void registerListener(final ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(final ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    public Bundle save() {
        final Bundle bundle = new Bundle();
        // Only the pages of the current sequence are saved; data in branches not chosen is lost.
        for (Page page : getCurrentPageSequence()) {
            // Keys are page keys, "choice:title" for pages under a branch.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    /**
     * @return the pages shown now, in order (the branches not chosen are left out).
     */
    public List<Page> getCurrentPageSequence() {
        final ArrayList<Page> flattened = new ArrayList<>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }
}
