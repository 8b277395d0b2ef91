/*
 * Forwards a cancel of the download progress dialog, such as a back press, to the manager's
 * cancel.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    private DownloadManager manager;

    DownloadCancelListener(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        manager.cancel();
    }

}
