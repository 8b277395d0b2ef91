/*
 * Allows Facebook SDK calls only when the facebook_app_id string resource is non-empty, so without
 * an id every call does nothing. It initializes the SDK, reports app activation and events, and
 * fetches deferred app-link data. The completion handler saves the target URI from that data in a
 * private preferences file. consumeDeeplinkUri later hands that URI out once. The static lock
 * guards the preferences and the fetch.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook SDK controller
 *
 * Provides a singleton for Facebook SDK calls.
 *
 */
public class FacebookSdkController {

    private static FacebookSdkController instance;
    private static String tag = FacebookSdkController.class.getSimpleName();
    static final String deeplinkUriKey = Authorities.keyName(tag, "deeplinkUri");
    private final String appId;
    private final Context appContext;
    private final boolean enabled;
    private AppLinkData.CompletionHandler deferredHandler;
    static final Object lock = new Object();
    final SharedPreferences prefs;

    /**
     * Note: The constructor is private because we use the singleton implementation.
     */
    private FacebookSdkController(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.appId = appContext.getString(R.string.facebook_app_id);
        // Fixed at construction; an empty or missing id disables every SDK call below.
        this.enabled = !TextUtils.isEmpty(appId);
        this.prefs = this.appContext.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.fb_prefs", Context.MODE_PRIVATE);
        // Runs when the SDK delivers deferred link data. Data without a target URI is dropped, and
        // a new URI replaces any that has not yet been consumed.
        this.deferredHandler = new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    synchronized (lock) {
                        prefs.edit().putString(deeplinkUriKey, appLinkData.getTargetUri().toString()).apply();
                    }
                }
            }
        };
    }

    public static synchronized FacebookSdkController createInstance(Context context) {
        if (instance == null) {
            instance = new FacebookSdkController(context);
        }
        return instance;
    }

    public static FacebookSdkController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("You must call createInstance() first");
            }
            return instance;
        }
    }

    public final void initialize() {
        if (enabled) {
            FacebookSdk.sdkInitialize(appContext);
        }
    }

    public final void activateApp(Application application) {
        if (enabled) {
            AppEventsLogger.activateApp(application, appId);
        }
    }

    // App Events:
    public final void logEvent(String event) {
        if (enabled) {
            AppEventsLogger eventLogger = AppEventsLogger.newLogger(appContext, appId);
            eventLogger.logEvent(event);
        }
    }

    public final void logValueEvent(String event, double valueToSum) {
        if (enabled) {
            AppEventsLogger eventLogger = AppEventsLogger.newLogger(appContext, appId);
            eventLogger.logEvent(event, 1.0);
        }
    }

    public final void logPurchase() {
        if (enabled) {
            AppEventsLogger eventLogger = AppEventsLogger.newLogger(appContext, appId);
            // Logs a fixed purchase of 1 USD.
            eventLogger.logPurchase(BigDecimal.ONE, Currency.getInstance("USD"));
        }
    }

    // Instrumenting App for App Links:
    public final void fetchDeferredAppLinkData() {
        synchronized (lock) {
            if (enabled) {
                AppLinkData.fetchDeferredAppLinkData(appContext, deferredHandler);
            }
        }
    }

    /**
     * Returns the stored URI once and removes it, so a second call returns Uri.EMPTY; Uri.EMPTY
     * also means no link was stored. The read and the removal share the lock with the handler's
     * write.
     */
    public final Uri consumeDeeplinkUri() {
        synchronized (lock) {
            Uri deeplinkUri = Uri.EMPTY;
            final String deeplinkUriStr = this.prefs.getString(deeplinkUriKey, null);
            if (!TextUtils.isEmpty(deeplinkUriStr)) {
                deeplinkUri = Uri.parse(deeplinkUriStr);
                // Consume the URI
                synchronized (lock) {
                    prefs.edit().remove(deeplinkUriKey).apply();
                }
            }
            return deeplinkUri;
        }
    }

    public final void clearPrefs() {
        synchronized (lock) {
            // Removes every key in the Facebook preferences file, including a pending deep link
            // URI.
            this.prefs.edit().clear().apply(); // Clear all key-values
        }
    }
}
