package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutExt extends SwipeRefreshLayout {

    /**
     * View locked boolean.
     */
    private boolean mLocked = false;

    /**
     * Views which are observed for swipe.
     */
    private View[] mSwipeableChildren;

    // ------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------------------------------------------
    public SwipeRefreshLayoutExt(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Skip the color scheme in the layout editor preview
        if (!isInEditMode()) {
            // Set color scheme
            Resources resources = context.getResources();
            // Colors are ordered light, dark, dark, light so the progress animation cycles back to
            // where it began.
            int colorPrimaryLight = resources.getColor(R.color.purple_dark_100);
            int colorPrimary = resources.getColor(R.color.purple_dark_500);
            setColorSchemeColors(colorPrimaryLight, colorPrimary, colorPrimary, colorPrimaryLight);
        }
    }

    public SwipeRefreshLayoutExt(final Context context) {
        this(context, null);
    }

    // ------------------------------------------------------------------------------------------------------------
    // GETTER/SETTER
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Set if the layout is locked (not intercepting touch events) or not.
     * @param locked true for a locked layout, false if not.
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;
    }

    /**
     * Set the swipeable views.
     * @param views ids of the child views to observe
     */
    public void setSwipeableChildren(final int... views) {
        // Ids are resolved once here; children not yet inflated give null entries, which
        // canChildScrollUp skips.
        assert views != null;
        // init arrays
        mSwipeableChildren = new View[views.length];

        // fill arrays
        for (int i = 0; i < views.length; i++) {
            mSwipeableChildren[i] = findViewById(views[i]);
        }
    }

    /**
     * Set the swipeable views.
     * @param views child views to observe
     */
    public void setSwipeableChildren(final View... views) {
        assert views != null;
        // init arrays
        mSwipeableChildren = new View[views.length];

        // fill arrays
        for (int i = 0; i < views.length; i++) {
            mSwipeableChildren[i] = views[i];
        }
    }

    /**
     * Override to be able to swipe children.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean canChildScrollUp() {
        // With swipeable children set, refresh is allowed as soon as any shown child sits at its
        // top; a hidden or null child never blocks it.
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
            for (View view : mSwipeableChildren) {
                if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
                    return false;
                }
            }
            // Reached when every shown child can still scroll up, or when none is shown, blocking
            // the refresh gesture.
            return true;
        }
        return super.canChildScrollUp();
    }

    // ------------------------------------------------------------------------------------------------------------
    // OVERRIDE
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches always pass to the children and never start a pull.
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

}
