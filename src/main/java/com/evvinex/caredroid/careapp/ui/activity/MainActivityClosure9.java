package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;

class MainActivityClosure9 implements DialogInterface.OnClickListener {

    MainActivityClosure9(MainActivity activity) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
