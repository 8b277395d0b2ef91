/*
 * Relays a debounced tap on the time-picker button to the edit-details fragment's remind-at
 * handler. The binding class attaches this listener in its constructor and clears it on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceEditDetailsDialogFragmentRemindAtButtonClickListener extends DebouncingOnClickListener
{
	private AdherenceEditDetailsDialogFragment	fragment;


	AdherenceEditDetailsDialogFragmentRemindAtButtonClickListener( final AdherenceEditDetailsDialogFragment_ViewBinding binding, final AdherenceEditDetailsDialogFragment fragment )
	{
		this.fragment = fragment;
	}


	@Override
	public void doClick( final View view )
	{
		this.fragment.onRemindAtButtonClicked();
	}
}
