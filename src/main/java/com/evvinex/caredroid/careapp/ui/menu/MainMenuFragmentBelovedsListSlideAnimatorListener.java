package com.evvinex.caredroid.careapp.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that is attached through MainMenuFragmentModuleListOutAnimatorListener.
 */
class MainMenuFragmentBelovedsListSlideAnimatorListener extends AnimatorListenerAdapter {
    /**
     * The fragment is reached through the owning listener's package-visible field.
     */
    private final MainMenuFragmentModuleListOutAnimatorListener owner;

    MainMenuFragmentBelovedsListSlideAnimatorListener(MainMenuFragmentModuleListOutAnimatorListener owner) {
        this.owner = owner;
    }

    // Brings the beloveds list to the front once the animation is over, if the fragment still has a view
    @Override
    public void onAnimationEnd(Animator animator) {
        // The fragment may have lost its view while the animation ran.
        if (this.owner.fragment.getView() != null) {
            // Puts the beloveds list last in draw order, so it draws over the switcher's other
            // children.
            this.owner.fragment.mSwitcherViewRoot.bringChildToFront(this.owner.fragment.mBelovedsListView);
        }
    }
}
