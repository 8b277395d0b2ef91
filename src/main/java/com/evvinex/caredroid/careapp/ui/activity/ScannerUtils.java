/*
 * Builds launch intents for the scanning screens. One method targets the app's CaptureActivity;
 * two target card.io's credit card capture, and the one-argument form uses the camera permission
 * to decide whether scanning is suppressed.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import io.card.payment.CardIOActivity;

public class ScannerUtils {
    public static Intent createCaptureIntent(Context context, Uri uri, ScannerParameters params) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(CaptureActivity.EXTRA_NAVIGATION_URI, uri);
        if (params != null) {
            // The scanner type travels as its enum ordinal, which keeps its meaning only while the
            // reading side uses the same constant order.
            intent.putExtra(CaptureActivity.KEY_SCANNER_TYPE, params.mScannerType.ordinal());
        }
        return intent;
    }

    public static Intent createCaptureCreditCardIntent(Context context, boolean requestPermission) {
        Intent intent = new Intent(context, CardIOActivity.class);
        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.requireCVV", true);
        intent.putExtra("io.card.payment.requirePostalCode", true);
        // card.io's suppressScan flag; when true the camera scan is skipped in favour of manual
        // entry.
        intent.putExtra("io.card.payment.suppressScan", requestPermission);
        intent.putExtra("io.card.payment.hideLogo", true);
        intent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", true);
        return intent;
    }

    public static Intent createCaptureCreditCardIntent(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                                                                Manifest.permission.CAMERA);
        // Example: camera permission denied and hasMarshmallow() true gives suppressScan true;
        // when hasMarshmallow() is false, false is passed even if the check failed.
        return createCaptureCreditCardIntent(context, PlatformUtils.hasMarshmallow() && permissionCheck != PackageManager.PERMISSION_GRANTED);
    }
}
