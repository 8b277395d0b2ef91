/*
 * Shares the displayed photo by treating the parameters' uri as a local file path. The file is
 * copied to a fixed name in the download directory, and that copy is sent to other apps through an
 * ACTION_SEND intent. Any IOException during these steps shows an alert toast instead.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class PhotoViewActivityShareClickListener implements View.OnClickListener {
    private PhotoViewActivity activity;

    PhotoViewActivityShareClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // source file
            File file = new File(activity.mParameters.mUri);

            // copy into the download directory for sharing
            File share = new File(DownloadManager.getDownloadDir(activity), "photoview_share.jpg");
            // Because the name is fixed, each share replaces the previous copy.
            if (share.exists()) {
                share.delete();
            }
            // A uri that is not a readable local file makes this copy throw, which ends in the
            // toast below.
            FileUtils.copyFile(file, share);

            // pull uri
            Uri uri = PlatformUtils.getShareUri(activity, share);

            // dispatch a share intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/jpg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "photoview_share.jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the share uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        }
        catch (IOException e) {
            CareDroidToast.showText(activity,
                    "Failed to share file",
                    CareDroidToast.Style.ALERT);
        }
    }
}
