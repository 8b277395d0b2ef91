/*
 * Deferred task that forwards a module action URI to the activity, and drops it if the activity is
 * paused when the runnable runs.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;

class BaseActivityModuleResultRunnable implements Runnable {
		private BaseActivity activity;
		private Uri uri;

		BaseActivityModuleResultRunnable(BaseActivity activity, Uri uri) {
			this.activity = activity;
			this.uri = uri;
		}

		@Override
		public void run() {
			if(!activity.isPaused()) {
				activity.onModuleActionAsked(uri);
			}
		}
	}
