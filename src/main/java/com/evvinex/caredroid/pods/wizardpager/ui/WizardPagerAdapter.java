package com.evvinex.caredroid.pods.wizardpager.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.List;

/**
 * Pager adapter of a wizard: one fragment per page of the current sequence, then the review
 * fragment. Pages after the cut off page (the first required page not completed) are not shown.
 */
public class WizardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * What the adapter needs from the wizard's screen.
     */
    public interface PagerAdapterCallbacks {
        List<Page> getCurrentPageSequence();

        Fragment getReviewFragment();

        /**
         * The page shown changed (previousFragment is null for the first one).
         */
        void onPageChanged(Fragment previousFragment, Fragment currentFragment);
    }

    private final PagerAdapterCallbacks mCallbacks;
    private int mCutOffPage;
    private Fragment mPrimaryItem;

    public WizardPagerAdapter(final FragmentManager fm, final PagerAdapterCallbacks callbacks) {
        super(fm);
        mCallbacks = callbacks;
    }

    @Override
    public Fragment getItem(final int i) {
        final List<Page> sequence = mCallbacks.getCurrentPageSequence();
        // Every position at or after the sequence's end gives the review fragment.
        if (i >= sequence.size()) {
            return mCallbacks.getReviewFragment();
        }
        return sequence.get(i).createFragment();
    }

    @Override
    public int getItemPosition(final Object object) {
        // Pages are rebuilt when the sequence changes, except the one shown.
        if (object == mPrimaryItem) {
            // Only the shown fragment is kept. Others are recreated from the current sequence on
            // notifyDataSetChanged.
            return POSITION_UNCHANGED;
        }
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly, so onPageChanged fires only when the shown fragment
        // really changes.
        if (object != mPrimaryItem) {
            final Fragment previous = mPrimaryItem;
            mPrimaryItem = (Fragment) object;
            mCallbacks.onPageChanged(previous, mPrimaryItem);
        }
    }

    /**
     * @return the fragment shown, null before the first is.
     */
    public Fragment getCurrentItem() {
        return mPrimaryItem;
    }

    @Override
    public int getCount() {
        final List<Page> sequence = mCallbacks.getCurrentPageSequence();
        // No sequence means no pages.
        if (sequence == null) {
            return 0;
        }
        // The cut off page is the last reachable one. Example: 5 pages and cut off 2 give 3
        // positions with no review; cut off 5 or more gives 6, review included.
        return Math.min(mCutOffPage + 1, sequence.size() + 1);
    }

    public void setCutOffPage(final int cutOffPage) {
        // The pager reads the new count only after notifyDataSetChanged.
        mCutOffPage = cutOffPage;
    }

    public int getCutOffPage() {
        return mCutOffPage;
    }
}
