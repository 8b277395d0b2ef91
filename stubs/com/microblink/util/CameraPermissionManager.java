// Stand-in for the Microblink scanning SDK (not served by any registry): asks for the camera permission when it is missing.
package com.microblink.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

public class CameraPermissionManager {
    private static final int REQUEST_CODE = 69;

    private final Activity mActivity;

    public CameraPermissionManager(Activity activity) {
        mActivity = activity;
    }

    private boolean hasPermission() {
        return Build.VERSION.SDK_INT < 23
                || mActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** A view to show over the camera while the permission is missing, or null. */
    public View getAskPermissionOverlay() {
        return null;
    }

    public void askForCameraPermission() {
        if (!hasPermission() && Build.VERSION.SDK_INT >= 23) {
            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
