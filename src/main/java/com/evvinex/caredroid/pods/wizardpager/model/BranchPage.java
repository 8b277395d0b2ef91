/*
 * A page holding branches, each a choice string with its own list of pages; only the branch whose
 * choice equals this page's current value is put into the wizard's page sequence, right after this
 * page. Key lookups search every branch, chosen or not, so data of any branch can be found. When
 * the choice changes, the callbacks hear of a tree change before the usual data change.
 */
package com.evvinex.caredroid.pods.wizardpager.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page whose value chooses which pages come after it: each choice leads to its own branch of
 * pages. The choice is read from the page's data under {@link #getBranchChoiceKey()}.
 */
public abstract class BranchPage extends Page {

    private final List<Branch> mBranches = new ArrayList<>();
    /**
     * The choice seen by the last notifyDataChanged; null at first, so the first non-null choice
     * counts as a change.
     */
    private String mLastChoice;

    protected BranchPage(final Uri baseUri, final ModelCallbacks callbacks, final String title, final String analytic) {
        super(baseUri, callbacks, title, analytic);
    }

    /**
     * Adds the pages that follow when this choice is made.
     */
    public BranchPage addBranch(final String choice, final Page... childPages) {
        // Each child takes the choice as parent key, so a page titled "Name" in branch "Yes" has
        // the key "Yes:Name".
        final PageList childPageList = new PageList(childPages);
        for (Page page : childPageList) {
            page.setParentKey(choice);
        }
        mBranches.add(new Branch(choice, childPageList));
        return this;
    }

    /**
     * @return the data key of the choice.
     */
    protected String getBranchChoiceKey() {
        return SIMPLE_DATA_KEY;
    }

    private String getChoice() {
        return mData.getString(getBranchChoiceKey());
    }

    @Override
    public Page findByKey(final String key) {
        if (getKey().equals(key)) {
            return this;
        }
        for (Branch branch : mBranches) {
            final Page found = branch.childPageList.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(final ArrayList<Page> dest) {
        super.flattenCurrentPageSequence(dest);
        final String choice = getChoice();
        for (Branch branch : mBranches) {
            // A null choice matches no branch, so only this page is added; with two branches of
            // the same choice, the first one added wins.
            if (branch.choice.equals(choice)) {
                branch.childPageList.flattenCurrentPageSequence(dest);
                break;
            }
        }
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(getChoice());
    }

    @Override
    public void notifyDataChanged() {
        final String choice = getChoice();
        // TextUtils.equals treats two nulls as equal, so clearing an already empty choice sends no
        // tree change.
        if (!TextUtils.equals(choice, mLastChoice)) {
            mLastChoice = choice;
            mCallbacks.onPageTreeChanged();
        }
        super.notifyDataChanged();
    }

    private static class Branch {
        final String choice;
        final PageList childPageList;

        Branch(final String choice, final PageList childPageList) {
            this.choice = choice;
            this.childPageList = childPageList;
        }
    }
}
