/*
 * Passes keyboard editor actions from the quantity field to the edit-details fragment unchanged.
 * Unlike the click relays it has no debouncing, so every action reaches the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.KeyEvent;
import android.widget.TextView;

class AdherenceEditDetailsDialogFragmentQuantityEditorActionListener implements TextView.OnEditorActionListener
{
	private AdherenceEditDetailsDialogFragment	fragment;


	AdherenceEditDetailsDialogFragmentQuantityEditorActionListener( final AdherenceEditDetailsDialogFragment_ViewBinding binding, final AdherenceEditDetailsDialogFragment fragment )
	{
		this.fragment = fragment;
	}


	@Override
	public boolean onEditorAction( final TextView view, final int actionId, final KeyEvent event )
	{
		// The fragment's return value tells the text view whether the action was handled.
		return this.fragment.onQuantityEditorAction( view, actionId, event );
	}
}
