/*
 * Routes Android animator callbacks to per-view hooks. Each final interface method forwards its
 * event to an overridable two-argument variant that also receives the view stored by setTarget, so
 * subclasses override only those variants. onPrepareAnimation is the hook for configuring an
 * animator before it runs. AlphaAnimator makes the view visible and sets a MaterialInterpolator.
 * HeightAnimator shrinks the view from its current height to 0, then restores the original height
 * and hides the view. getListeners finds these listeners again among an animator's registered
 * listeners.
 */
package com.evvinex.caredroid.careapp.ui.common.cards;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;

import java.util.HashSet;
import java.util.Set;

public class CardAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    //region Getters
    public static Set<CardAnimationListener> getListeners(Animator animator) {
        // A new set is built on each call and holds only listeners of this type. It stays empty
        // when the animator has no listeners, because Animator.getListeners returns null in that
        // case.
        Set<CardAnimationListener> listeners = new HashSet<>();
        if (animator.getListeners() != null) {
            for (Animator.AnimatorListener listener : animator.getListeners()) {
                if (listener instanceof CardAnimationListener) {
                    listeners.add((CardAnimationListener) listener);
                }
            }
        }
        return listeners;
    }
    //endregion

    //region Member variables
    private View mTarget;
    //endregion

    //region Public API
    public final void setTarget(View target) {
        // Every hook receives this view. If setTarget was never called, the hooks receive null.
        mTarget = target;
    }

    public void onPrepareAnimation(ValueAnimator animator, View target) {
    }

    //endregion

    //region Inherited Methods
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Update events arrive only if this object is also added as an update listener on a
        // ValueAnimator. Adding it with addListener delivers only start, end, cancel and repeat.
        onAnimationUpdate(animation, mTarget);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        onAnimationStart(animation, mTarget);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        onAnimationEnd(animation, mTarget);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        onAnimationCancel(animation, mTarget);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        onAnimationRepeat(animation, mTarget);
    }
    //endregion

    //region Core Methods
    public void onAnimationUpdate(ValueAnimator animation, View target) {
    }

    public void onAnimationStart(Animator animation, View target) {
    }

    public void onAnimationEnd(Animator animation, View target) {
    }

    public void onAnimationCancel(Animator animation, View target) {
    }

    public void onAnimationRepeat(Animator animation, View target) {
    }
    //endregion

    //region AlphaAnimator Class
    public static final class AlphaAnimator extends CardAnimationListener {
        //region Inherited Methods
        @Override
        public final void onPrepareAnimation(ValueAnimator animator, View target) {
            // The view is made visible before the animation runs so that it is drawn while it
            // animates.
            target.setVisibility(View.VISIBLE);
            animator.setInterpolator(new MaterialInterpolator());
        }
        //endregion
    }
    //endregion

    //region HeightAnimator Class
    public static final class HeightAnimator extends CardAnimationListener {
        //region Member variables
        private int mInitialHeight;
        //endregion

        //region Inherited Methods
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final void onPrepareAnimation(ValueAnimator animator, View target) {
            // Record params to restore it after animation
            mInitialHeight = target.getLayoutParams().height;
            // Prepare animator
            animator.setIntValues(target.getHeight(), 0);
            animator.setInterpolator(new MaterialInterpolator());
        }

        /**
         * Because setIntValues(target.getHeight(), 0) was called, a 240 px card receives heights
         * such as 240, 120 and then 0, each as an Integer.
         */
        @Override
        public final void onAnimationUpdate(ValueAnimator animation, View target) {
            Integer value = (Integer) animation.getAnimatedValue();
            // Changing the layout params alone does not relayout the view, so requestLayout makes
            // each frame's height take effect.
            target.getLayoutParams().height = value.intValue();
            target.requestLayout();
        }

        @Override
        public final void onAnimationEnd(Animator animation, View target) {
            // The recorded height (for example WRAP_CONTENT) is restored so the view does not keep
            // a height of 0 if it is shown again. GONE then keeps the view out of layout.
            target.getLayoutParams().height = mInitialHeight;
            target.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationCancel(Animator animation, View target) {
            // A cancelled collapse ends the same way as a finished one, so the view is never left
            // at a partial height.
            target.getLayoutParams().height = mInitialHeight;
            target.setVisibility(View.GONE);
        }
        //endregion
    }
    //endregion

}
