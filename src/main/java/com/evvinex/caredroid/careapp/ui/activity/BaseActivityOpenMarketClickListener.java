/*
 * Dialog button handler that opens the app's store page and then finishes the activity.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;

class BaseActivityOpenMarketClickListener implements DialogInterface.OnClickListener {
			private BaseActivity activity;

		BaseActivityOpenMarketClickListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The link_market_base_app_uri format string is filled with this app's package name.
			Uri uri = Uri.parse(activity.getString(R.string.link_market_base_app_uri, activity.getPackageName()));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			activity.finish();
		}
		
	}
