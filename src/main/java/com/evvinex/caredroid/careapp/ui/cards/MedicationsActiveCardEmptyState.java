/*
 * An empty-state card for active medications. It only supplies its layout, and newInstance stores
 * the card uri through setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class MedicationsActiveCardEmptyState extends EmptyStateCardFragment {

	public final static String TAG = MedicationsCardScanPromote.class.getCanonicalName();

	public static MedicationsActiveCardEmptyState newInstance(final Uri uri) {
		final MedicationsActiveCardEmptyState fragment = new MedicationsActiveCardEmptyState();
		return setupInstance(fragment, uri);
	}

	/**
	 * EmptyStateCardFragment inflates this layout for the card.
	 */
	@Override protected int getCardLayout() { return R.layout.medication_card_empty_state_active; }
}
