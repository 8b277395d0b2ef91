/*
 * Card fragment base whose layout id is 0, so CardFragment inflates no view for it.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

public abstract class EmptyStateCardFragment extends CardFragment {

    @Override protected int getCardLayout() {
        return 0;
    }
}
