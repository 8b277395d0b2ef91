/*
 * Handles the permission-rationale dialog's answers for the activity's pending module URI. A retry
 * runs the permission-checked launch of that URI again. A confirmed denial reads the person id and
 * the fallbackUri parameter from the URI and asks the activity to perform an add action on the
 * fallback for that person.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.common.PermissionRationaleDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

class BaseActivityPermissionRationaleListener implements PermissionRationaleDialogFragment.Listener {

	private BaseActivity activity;

		BaseActivityPermissionRationaleListener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPermissionRetryRequested() {
			activity.launchActionWithPermissionCheck(activity.mPendingDetailsUri);
		}

		@Override
		public void onPermissionConfirmedDenied() {
			long personId = ModuleUri.getPersonId(activity.mPendingDetailsUri);
			String fallbackUri = ModuleUri.getParameter(activity.mPendingDetailsUri, "fallbackUri");
			// A missing or empty fallbackUri means a denial ends with no further action.
			if (!TextUtils.isEmpty(fallbackUri)) {
				Uri newActionUri = ModuleUri.performActionAdd().forPerson(personId).on(fallbackUri).build();
				activity.onModuleActionAsked(newActionUri);
			}
		}
	}
