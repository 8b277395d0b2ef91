/*
 * Empty-state card for the news feed that only supplies its layout and inherits everything else
 * from EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class NewsFeedCardEmptyState extends EmptyStateCardFragment {

	// ///////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////

	public static final String TAG = NewsFeedCardEmptyState.class.getSimpleName();

	// ///////////////////////////////////////////
	// Initialization
	// ///////////////////////////////////////////

	public NewsFeedCardEmptyState() {
	}

	/**
	 * Factory that hands a new card and its URI to setupInstance and returns what that gives back.
	 */
	public static NewsFeedCardEmptyState newInstance(Uri uri) {
		return setupInstance(new NewsFeedCardEmptyState(), uri);
	}

	// ///////////////////////////////////////////
	// CardFragment Implementation
	// ///////////////////////////////////////////

	@Override
	protected int getCardLayout() {
		// Layout resource that the base card class requests through getCardLayout.
		return R.layout.news_feed_empty_state;
	}
}
