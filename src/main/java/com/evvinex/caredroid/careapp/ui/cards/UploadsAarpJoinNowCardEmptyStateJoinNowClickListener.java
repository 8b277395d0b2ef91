/*
 * Debounced listener for the join-now button that passes the clicked view to onAarpJoinNowClicked;
 * the binding argument is accepted but not stored.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UploadsAarpJoinNowCardEmptyStateJoinNowClickListener extends DebouncingOnClickListener {
   private  UploadsAarpJoinNowCardEmptyState state;
   UploadsAarpJoinNowCardEmptyStateJoinNowClickListener( UploadsAarpJoinNowCardEmptyState_ViewBinding binding , UploadsAarpJoinNowCardEmptyState target) {
         this.state = target;
    }

  @Override
  public void doClick( View view ) {
     state.onAarpJoinNowClicked(view);
  }
}
