package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment pager adapter that keeps track of the fragments it currently holds, so they can be
 * reached by their position.
 */
public abstract class ExtendedFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public ExtendedFragmentPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @return the fragment the pager holds at this position, or null if it holds none there.
     */
    public Fragment getFragmentAtPosition(final int position) {
        return mFragments.get(position);
    }
}
