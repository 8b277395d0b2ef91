/*
 * Empty-state card for notes that only supplies its layout and inherits everything else from
 * EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class NotesCardEmptyState extends EmptyStateCardFragment {

	// ///////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////

	public static final String TAG = NotesCardEmptyState.class.getSimpleName();

	// ///////////////////////////////////////////
	// Initialization
	// ///////////////////////////////////////////

	public NotesCardEmptyState() {
	}

	/**
	 * Factory that hands a new card and its URI to setupInstance and returns what that gives back.
	 */
	public static NotesCardEmptyState newInstance(Uri uri) {
		return setupInstance(new NotesCardEmptyState(), uri);
	}

	// ///////////////////////////////////////////
	// CardFragment Implementation
	// ///////////////////////////////////////////

	@Override
	protected int getCardLayout() {
		// Layout resource that the base card class requests through getCardLayout.
		return R.layout.note_card_empty_state;
	}

}
