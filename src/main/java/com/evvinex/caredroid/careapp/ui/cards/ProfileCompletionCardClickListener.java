/*
 * Debounced click listener for the profile card's root view that forwards the clicked view to
 * onProfileCompletionCardClickAsked; the binding argument is accepted but not stored.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProfileCompletionCardClickListener extends DebouncingOnClickListener {
   private  ProfileCompletionCard card;
   ProfileCompletionCardClickListener( ProfileCompletionCard_ViewBinding binding , ProfileCompletionCard target) {
         this.card = target;
    }

  @Override
  public void doClick( View view ) {
     card.onProfileCompletionCardClickAsked(view);
  }
}
