package com.evvinex.caredroid.careapp;

/**
 * Fixed values of the app: the pages of its legal terms, on the app's web site.
 */
public final class Constants {

    /**
     * The first of the build's base URLs. An empty baseUrls array makes this class fail when it
     * loads.
     */
    public static final String URL_WEB_SITE = BuildConfig.baseUrls[0];

    public static final String URL_TERMS_OF_SERVICE = URL_WEB_SITE + "/terms";
    public static final String URL_PRIVACY_POLICY = URL_WEB_SITE + "/privacy";
    public static final String URL_COPYRIGHT_POLICY = URL_WEB_SITE + "/copyright";

    private Constants() {
    }
}
