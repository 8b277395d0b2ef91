/*
 * Empty-state card for uploads with a join-now button; a tap calls
 * AarpMembership.openMembershipJoin with the hosting activity. The click reaches
 * onAarpJoinNowClicked through the binding class and its debounced listener in this package, so
 * the method must stay at least package-visible.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.utils.AarpMembership;

public class UploadsAarpJoinNowCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = UploadsAarpJoinNowCardEmptyState.class.getSimpleName();

    public static UploadsAarpJoinNowCardEmptyState newInstance(Uri inForUri) {
        return setupInstance(new UploadsAarpJoinNowCardEmptyState(), inForUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing beyond the parent's onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.aarp_join_now_card_empty_state;
    }

    @OnClick(R.id.aarp_join_empty_state_join_now)
    void onAarpJoinNowClicked(View inView) {
        AarpMembership.openMembershipJoin(getActivity());
    }
}
