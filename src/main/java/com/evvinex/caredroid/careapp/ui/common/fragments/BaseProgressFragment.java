/*
 * Runs fade animations on a root view that a subclass supplies. onCreateView loads the platform
 * fade-in and fade-out animations, so calls that animate only work after it has run. Every public
 * show method goes through showContent, which uses two flags. With animate set, force plays the
 * fade-in and no force plays the fade-out. Without animate, any running animation is cleared.
 * Nothing happens while getRootView returns null.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * A {@link BaseFragment} that fades its root view in and out when showing its content.
 */
public abstract class BaseProgressFragment extends BaseFragment {

    public static final String TAG = BaseProgressFragment.class.getSimpleName();

    /*-***************************************-*/
    /*-             IDENTIFIERS               -*/
    /*-***************************************-*/
    public static final int PROGRESS_VIEW_ID = ViewUtils.generateViewId();

    /**
     * Both animations are null until onCreateView runs and are reloaded each time the view is
     * recreated.
     */
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    /*-***************************************-*/
    /*-             VARIABLES                 -*/
    /*-***************************************-*/
    protected boolean mContentTransitionable = false;

    /*-***************************************-*/
    /*-             LIFECYCLE                 -*/
    /*-***************************************-*/
    protected BaseProgressFragment() {}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The animations are loaded from the base activity, so getBaseActivity must be available
        // by the time the view is created.
        mFadeInAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_out);

        return view;
    }

    /*-***************************************-*/
    /*-               PUBLIC                  -*/
    /*-***************************************-*/

    /**
     * @return the view animated when the content is shown or hidden, or <code>null</code> if not available
     */
    protected abstract View getRootView();

    /**
     * Mark this content as transition-able (false by default).
     * @param transitionable
     */
    protected void setContentTransitionable(boolean transitionable) {
        mContentTransitionable = transitionable;
    }

    public void prepareViewForTransition() {
        // force is false and animate is true here, so the root view fades out to get ready for a
        // transition.
        showContent(false, true);
    }

    public void prepateViewForUpdate() {
        if (getRootView() == null) {}
    }

    public void updateViewWhenNoData(boolean noDataToDisplay) {
        updateViewWhenNoData(noDataToDisplay, false);
    }

    public void updateViewWhenNoData(boolean noDataToDisplay, boolean force) {
        // Only the "has data" case changes the view. When noDataToDisplay is true, the view is
        // left as it is.
        if (!noDataToDisplay) {
            // With the default force of false this reaches showContent(false, false), which only
            // clears any running animation.
            showContentWithoutAnimation(force);
        }
    }

    public void showContentWithoutAnimation(boolean force) {
        showContent(force, false);
    }

    public void showContentWithAnimation(boolean force) {
        showContent(force, true);
    }
    
    /**
     * Decision table: (true, true) fades in, (false, true) fades out, and either case with animate
     * false clears the animation. getRootView is read again on each branch, so it should keep
     * returning the same view.
     */
    private void showContent(boolean force, boolean animate) {
        if (getRootView() != null) {
            if (force) {
                if (animate) {
                    getRootView().startAnimation(mFadeInAnimation);
                } else {
                    getRootView().clearAnimation();
                }
            } else if (animate) {                
                getRootView().startAnimation(mFadeOutAnimation);
            } else {
                getRootView().clearAnimation();
            }
        }
    }
}
