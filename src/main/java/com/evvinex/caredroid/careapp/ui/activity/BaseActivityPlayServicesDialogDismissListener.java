/*
 * Sets the activity's flag when the related dialog is dismissed, so Play Services availability is
 * checked again.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;

class BaseActivityPlayServicesDialogDismissListener implements DialogInterface.OnDismissListener {
	private BaseActivity activity;

	BaseActivityPlayServicesDialogDismissListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface d) {
		activity.mNeedToCheckPlayServices = true;
	}

}
