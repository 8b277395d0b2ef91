/*
 * Reads the payment client token kept by the account service helper; a null or empty token counts
 * as absent.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.service.AccountServiceHelper;

public class BraintreeUtils {
    public static String getBraintreeToken(Context context) {
        return AccountServiceHelper.getBraintreeClientToken(context);
    }

    public static boolean hasBraintreeToken(Context context) {
        return !TextUtils.isEmpty(AccountServiceHelper.getBraintreeClientToken(context));
    }
}
