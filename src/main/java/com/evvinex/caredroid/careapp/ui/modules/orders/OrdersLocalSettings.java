/*
 * Keeps, per id suffix, whether the pharmacy banner was dismissed. Dismissing stores true under
 * the prefix plus the suffix, and shouldShowPharmacyBanner returns the negation of that stored
 * flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class OrdersLocalSettings extends ModuleLocalSettings {

    public static final String TAG = OrdersLocalSettings.class.getSimpleName();

    private static final String KEY_BANNER_DISMISSED = Authorities.keyName(TAG, "banner.");

    public OrdersLocalSettings(final Context context, final String driveId) {
        super(context, driveId);
    }

    /**
     * Example: the suffix "42" is appended to KEY_BANNER_DISMISSED, so each suffix gets its own
     * flag.
     */
    private static String makeKey(final String idSettingSuffix) {
        return KEY_BANNER_DISMISSED + idSettingSuffix;
    }

    public void setPharmacyBannerDismissed(final String idSettingSuffix) {
        putBoolean(makeKey(idSettingSuffix), true);
    }

    public boolean shouldShowPharmacyBanner(final String idSettingSuffix) {
        return !getBoolean(makeKey(idSettingSuffix));
    }
}
