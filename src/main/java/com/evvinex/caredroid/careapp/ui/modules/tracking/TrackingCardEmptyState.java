/*
 * Empty-state card for the tracking module that the user can swipe away. onCreateView attaches a
 * SwipeDismissTouchListener that calls back into this fragment. A completed dismiss records in the
 * module's TrackingLocalSettings that the empty state should be hidden.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;

public class TrackingCardEmptyState extends EmptyStateCardFragment implements SwipeDismissTouchListener.DismissCallbacks {

    public final static String TAG = TrackingCardEmptyState.class.getSimpleName();

    private View mRootView;

    public static TrackingCardEmptyState newInstance(@NonNull Uri moduleUri) {
        return setupInstance(new TrackingCardEmptyState(), moduleUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(mRootView, this);
        touchListener.setFillAfter(true);
        touchListener.setCollapseAnimation(true);
        mRootView.setOnTouchListener(touchListener);
        return mRootView;
    }

    @Override
    protected int getCardLayout() {
        return R.layout.tracking_card_empty_state;
    }

    @Override
    public boolean canDismiss(Object token) {
        // Any swipe may dismiss the card; the token is ignored.
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        // Detaching the listener stops further swipes on a card that is already dismissed.
        mRootView.setOnTouchListener(null);
        // The cast relies on the registered tracking module returning a TrackingLocalSettings, as
        // Config.getModuleSettings does.
        ModuleConfig config = ModulesProvider.getInstance().get(Config.CIURI_TRACKING);
        ((TrackingLocalSettings) config.getModuleSettings()).hideEmptyState();
    }
}
