/*
 * Builds the app's legal and policy link strings once, when the singleton is created, by filling
 * string resources with an app id and the installed version code. The getters return these
 * precomputed strings, so they stay the same for the life of the process.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class LinksController {

private static LinksController instance;
private static Object lock = new Object();
private final Context context;

public static synchronized LinksController createInstance(Context context) {
    if (instance == null) {
        instance = new LinksController(context);
    }
    return instance;
}

public static LinksController getInstance() {
    synchronized (lock) {
        if (instance == null) {
            throw new IllegalStateException("LinksController instance invalid");
        }
        return instance;
    }
}

private final String appNotices;
private String termsOfService;
private String privacyPolicy;
private String copyrightPolicy;
private String pharmacyTos;
private String securityPolicy;

private LinksController(Context context) {
    this.context = context;
    // Removing the slash gives the app id "SampleApp" used in each link.
    String appId = "SampleApp/".replace("/", "");
    final int version = PlatformUtils.getVersionCodeSilently(this.context);

    // Each of these resources is a format string that takes the app id and the version code as its
    // two arguments.
    termsOfService = this.context.getString(R.string.link_cz_terms_of_service, appId, version);
    privacyPolicy = this.context.getString(R.string.link_cz_privacy_policy, appId, version);
    copyrightPolicy = this.context.getString(R.string.link_cz_copyright_policy, appId, version);
    pharmacyTos = this.context.getString(R.string.link_cz_pharm_tos, appId, version);
    securityPolicy = this.context.getString(R.string.link_cz_security_policy, appId, version);
    // Unlike the other links, the notices link is read without format arguments.
    appNotices = this.context.getString(R.string.link_cz_app_notices);
}

public final String getTermsOfService() {
    return termsOfService;
}

public final String getPrivacyPolicy() {
    return privacyPolicy;
}

public final String getCopyrightPolicy() {
    return copyrightPolicy;
}

public final String getPharmacyTos() {
    return pharmacyTos;
}

public final String getSecurityPolicy() {
    return securityPolicy;
}

public final String getAppNotices() {
    return appNotices;
}
}
