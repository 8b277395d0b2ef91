/*
 * Dialog listener that only dismisses the logout confirmation; it keeps nothing from the activity
 * passed in.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;

class MainActivityLogoutCancelClickListener implements DialogInterface.OnClickListener {

    MainActivityLogoutCancelClickListener(MainActivity activity) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
