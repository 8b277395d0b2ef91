/*
 * Opens a fixed membership sign-up web page, with its query parameters, through the shared
 * URL-opening helper.
 */
package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Helper for AARP-Membership interfacing.
 */
public class AarpMembership {

    public static void openMembershipJoin(Activity activity) {
        IntentUtils.openWebUrl((Context) activity, "https://appsec.aarp.org/MSS/join/application?keycode=UAKSD63&intcmp=MIV-EVVINEX-ACQ-JOIN");
    }
}
