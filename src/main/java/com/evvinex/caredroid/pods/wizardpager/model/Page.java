package com.evvinex.caredroid.pods.wizardpager.model;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * A page of a wizard: its data (a Bundle saved with the wizard), the fragment that edits it and
 * the review lines it gives.
 */
public abstract class Page implements PageTreeNode {

    /**
     * The data key of a page holding a single value.
     */
    public static final String SIMPLE_DATA_KEY = "_";

    protected final ModelCallbacks mCallbacks;
    protected final Uri mUri;
    protected final String mTitle;
    protected final String mAnalytic;
    /**
     * Starts empty; resetData replaces the whole Bundle.
     */
    protected Bundle mData = new Bundle();
    protected boolean mRequired = false;
    protected String mParentKey;

    /**
     * @param baseUri the uri of the wizard's screen, handed to the page's fragment.
     * @param callbacks told when the data changes.
     * @param title the page's title, also its key.
     * @param analytic the page's name for analytics.
     */
    protected Page(final Uri baseUri, final ModelCallbacks callbacks, final String title, final String analytic) {
        mUri = baseUri;
        mCallbacks = callbacks;
        mTitle = title;
        mAnalytic = analytic;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAnalyticName() {
        return mAnalytic;
    }

    public boolean isRequired() {
        return mRequired;
    }

    void setParentKey(final String parentKey) {
        mParentKey = parentKey;
    }

    @Override
    public Page findByKey(final String key) {
        // A plain page matches only its own key.
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(final ArrayList<Page> dest) {
        dest.add(this);
    }

    public abstract Fragment createFragment();

    public String getKey() {
        // The title is the key. Example: title "Age" under choice "Yes" gives "Yes:Age". Two pages
        // with one key collide, and findByKey returns the first.
        return mParentKey != null ? mParentKey + ":" + mTitle : mTitle;
    }

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * @return true once the page holds what it needs; a required page must be completed to go on.
     */
    public boolean isCompleted() {
        return true;
    }

    /**
     * @return true if the wizard's next button may be used on this page.
     */
    public boolean isNextButtonEnabled() {
        // A page that is not required always lets the user go on.
        return !mRequired || isCompleted();
    }

    /**
     * @return the string resource of the next button on this page, 0 for none (then
     * {@link #getNextButtonText()} is used).
     */
    public int getNextButtonStringRes() {
        return 0;
    }

    /**
     * @return the text of the next button on this page, null for the wizard's default.
     */
    public String getNextButtonText() {
        return null;
    }

    public void resetData(final Bundle data) {
        // The given Bundle becomes the page's data, and later getData calls return it.
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    public Page setRequired(final boolean required) {
        mRequired = required;
        return this;
    }
}
