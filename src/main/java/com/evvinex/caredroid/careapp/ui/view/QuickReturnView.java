package com.evvinex.caredroid.careapp.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinex.caredroid.CareDroidTheme;

/**
 * This class represents an abstract <em>QuickReturn</em> view, that can be displayed on the top of an
 * {@link android.app.Activity} content view.
 *
 */
public abstract class QuickReturnView extends RelativeLayout
{
   protected final Resources mResources;

   public QuickReturnView(Activity activity)
   {
      this(activity, 0);
   }

   public QuickReturnView(Activity activity, int paddingTop)
   {
      super(activity);

      mResources = activity.getResources();

      final LayoutInflater inflater = CareDroidTheme.createThemedInflater(activity);

      // Only the top padding is set, from the caller's value
      setPadding(0, paddingTop, 0, 0);

      // Runs from the base constructor, so subclass fields are not yet initialized; getLayoutId
      // must only return a constant.
      inflater.inflate(getLayoutId(), this);
   }

   /**
    * Renvoie le id du layout à utiliser pour le QuickReturnView
    *
    * @return layout resource id
    */
   protected abstract int getLayoutId();

   /**
    * Internal class to store all info used inside a {@link QuickReturnView}
    *
    */
   public static class Info
   {
      boolean mIsOverContent = true;
      int mAnimationDuration;
      boolean mIsShowing = true;
      boolean mIsLocked = false;
      Animator mAnimator;
      View mView;
   }
}
