/*
 * Card fragment that inflates common_simple_card through CardFragment and creates a
 * SwipeDismissTouchListener on the resulting view, with itself as the dismiss callbacks. Every
 * swipe is allowed, and a dismissal triggers no further action here.
 */
package com.evvinex.caredroid.careapp.ui.common.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;

public class SimpleCard extends CardFragment implements SwipeDismissTouchListener.DismissCallbacks {

    //region Class members
    public static final String TAG = SimpleCard.class.getCanonicalName();
    //endregion

    //region Member variables
    private SwipeDismissTouchListener mSwipeDismissTouchListener;
    //endregion

    //region Constructors
    public static SimpleCard newInstance(Uri uri) {
        // setupInstance stores the Uri in the fragment arguments, where BaseFragment.getUri reads
        // it back.
        return setupInstance(new SimpleCard(), uri);
    }
    //endregion

    //region Inherited Methods
    @Override
    protected int getCardLayout() {
        return R.layout.common_simple_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener is created only after super has inflated the view, and it is given a null
        // token.
        mSwipeDismissTouchListener = new SwipeDismissTouchListener(view, null, this);
        return view;
    }

    @Override
    public boolean canDismiss(Object token) {
        // Returning true allows every card to be swiped away.
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {

    }
    //endregion
}
