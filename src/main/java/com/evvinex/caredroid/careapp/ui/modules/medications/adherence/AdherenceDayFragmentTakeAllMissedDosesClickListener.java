/*
 * Forwards taps on the take-all-missed-doses control to the day fragment, and the debouncing base
 * class filters out repeated taps.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceDayFragmentTakeAllMissedDosesClickListener extends DebouncingOnClickListener
{
	private AdherenceDayFragment	fragment;


	AdherenceDayFragmentTakeAllMissedDosesClickListener( final AdherenceDayFragment_ViewBinding binding, final AdherenceDayFragment fragment )
	{
		this.fragment = fragment;
	}


	/**
	 * Runs only for taps that the base class lets through.
	 */
	@Override
	public void doClick( final View view )
	{
		this.fragment.onTakeAllMissedDosesClicked();
	}
}
