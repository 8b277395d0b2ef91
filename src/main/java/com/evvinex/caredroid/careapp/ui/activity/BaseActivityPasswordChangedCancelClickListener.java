/*
 * Dialog click listener whose constructor ignores the given activity and whose onClick does
 * nothing, so a click triggers no action of its own.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;

class BaseActivityPasswordChangedCancelClickListener implements DialogInterface.OnClickListener {
		
		BaseActivityPasswordChangedCancelClickListener(BaseActivity activity) {
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
