/*
 * Relays a debounced tap on the dialog's cancel control to the edit-details fragment's close
 * handler. The binding class attaches this listener and detaches it on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceEditDetailsDialogFragmentCloseButtonClickListener extends DebouncingOnClickListener
{
	private AdherenceEditDetailsDialogFragment	fragment;


	AdherenceEditDetailsDialogFragmentCloseButtonClickListener( final AdherenceEditDetailsDialogFragment_ViewBinding binding, final AdherenceEditDetailsDialogFragment fragment )
	{
		this.fragment = fragment;
	}


	@Override
	public void doClick( final View view )
	{
		this.fragment.onCloseButtonClicked();
	}
}
