package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager whose pages are the views added to it, in order: views added or removed
 * become or stop being pages.
 */
public class HorizontalPagerViewGroup extends ViewPager {

    /**
     * Page order; a page is a real child only while the pager has it instantiated.
     */
    private final List<View> mPages = new ArrayList<>();

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View page = mPages.get(position);
            if (page.getParent() == null) {
                // Goes to the superclass, because this class's addView would list the view again
                // as a page.
                HorizontalPagerViewGroup.super.addView(page, -1, generateDefaultLayoutParams());
            }
            return page;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Goes to the superclass, so the view stays listed as a page and can be instantiated
            // again.
            HorizontalPagerViewGroup.super.removeView((View) object);
        }

        @Override
        public int getItemPosition(final Object object) {
            final int index = mPages.indexOf(object);
            // POSITION_NONE makes the pager drop views of removed pages after
            // notifyDataSetChanged.
            return index >= 0 ? index : POSITION_NONE;
        }
    };

    public HorizontalPagerViewGroup(final Context context) {
        this(context, null);
    }

    public HorizontalPagerViewGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    /**
     * Adds the view as the last page.
     */
    @Override
    public void addView(final View child) {
        mPages.add(child);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the view as a page at the given index, or as the last page when the index is negative.
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // The params are ignored; instantiateItem attaches the page with default layout params.
        if (index < 0) {
            mPages.add(child);
        } else {
            mPages.add(index, child);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the view's page.
     */
    @Override
    public void removeView(final View view) {
        if (mPages.remove(view)) {
            mAdapter.notifyDataSetChanged();
        }
        // Detaches at once rather than waiting for destroyItem.
        if (view.getParent() == this) {
            super.removeView(view);
        }
    }

    public int getPageCount() {
        return mPages.size();
    }
}
