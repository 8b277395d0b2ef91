/*
 * Relays a debounced tap on the save control to the edit-details fragment's send handler. The
 * binding class attaches this listener and removes it on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceEditDetailsDialogFragmentSendButtonClickListener extends DebouncingOnClickListener
{
	private AdherenceEditDetailsDialogFragment	fragment;


	AdherenceEditDetailsDialogFragmentSendButtonClickListener( final AdherenceEditDetailsDialogFragment_ViewBinding binding, final AdherenceEditDetailsDialogFragment fragment )
	{
		this.fragment = fragment;
	}


	@Override
	public void doClick( final View view )
	{
		this.fragment.onSendButtonClicked();
	}
}
