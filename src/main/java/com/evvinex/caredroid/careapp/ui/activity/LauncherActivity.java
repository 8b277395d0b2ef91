/*
 * Receives every incoming intent, forwards it to LandingActivity, and finishes without showing
 * anything of its own. resolveIntent resets the analytics session source and referrer, then copies
 * the incoming URI and extras onto the landing intent and has updateSessionSource classify the
 * URI. handleNotification then cancels the posted notification when the intent carries an alarm
 * extra, and marks the session as coming from a local notification. Each step ends with
 * registerSessionSuperProperties, so analytics keeps the last classification made.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

import java.util.List;

/**
 * A {@link Activity} that forwards every incoming {@link android.content.Intent}
 * to the {@link LandingActivity}.
 *
 */
public class LauncherActivity extends Activity {

    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * A URI with this scheme and no notification source is classified as a "Link" launch.
     */
    public static final String CIURL_SCHEME = "evvinex";
    /**
     * Query parameter whose value becomes the analytics session referrer.
     */
    public static final String CIURL_REFERRER_PARAM = "referrer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intentResolved = resolveIntent();
        // Runs after resolveIntent, so an alarm extra's "Local Notification" source replaces
        // whatever the URI set.
        handleNotification(intentResolved);

        StringBuilder sb = new StringBuilder();
        sb.append("Starting intent ").append(intentResolved).append(" extras ").append(intentResolved.getExtras());

        startActivity(intentResolved);

        // Finishing right away keeps this activity out of the back stack.
        finish();
    }

    private void handleNotification(Intent intentResolved) {
        // The alarm arrives as JSON under this extra key; its hashId identifies the notification
        // to cancel.
        if (intentResolved != null && intentResolved.hasExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert.action.extra.alarm")) {
            final Alarm alarm = Alarm.fromJson(intentResolved.getStringExtra("com.evvinex.caredroid.careapp.aarp.rx.intent.alert.action.extra.alarm"));
            AlertManager.getInstance().cancelNotification(alarm.hashId());

            final Analytics analytics = Analytics.getInstance();
            analytics.setSessionSource("Local Notification");
            analytics.registerSessionSuperProperties();
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Passing 0, 0 disables enter and exit animations whatever the caller asks for.
        super.overridePendingTransition(0, 0);
    }

    /// * * *
    /// INTENT RESOLVING
    /// * * *

    private Intent resolveIntent() {
        // resolve the target activity
        final Intent intent = LandingActivity.createOpenLandingIntent(this);

        final Analytics analytics = Analytics.getInstance();
        // Defaults of "Icon" and no referrer stay in effect when the intent carries no URI.
        analytics.setSessionSource("Icon");
        analytics.setSessionReferrer(null);
        final Intent inputIntent = getIntent();
        if (inputIntent != null) {
            // set the referrer if any
            final Uri data = inputIntent.getData();
            if (data != null) {
                // A URI with the query "referrer=abc" sets the referrer to "abc"; without that
                // parameter the referrer stays null.
                final String referrer = data.getQueryParameter(CIURL_REFERRER_PARAM);
                if (referrer != null) {
                    analytics.setSessionReferrer(referrer);
                }
                //initialize session source depending on the uri
                updateSessionSource(data);

                // and set the data
                intent.setData(data);
            }

            final Bundle extras = inputIntent.getExtras();
            if (extras != null) {
                // Extras are copied so LandingActivity can forward them to the main screen.
                intent.putExtras(extras);
            }
        }

        analytics.registerSessionSuperProperties();
        return intent;
    }

    private void updateSessionSource(final Uri data) {
        if (data != null) {
            // Collects every value of a repeated "source" parameter, so any one of them equal to
            // "notification" counts.
            final List<String> sourceParam = data.getQueryParameters("source");
            final boolean hasSourceParam =
                    sourceParam != null &&
                            (sourceParam.contains("notification") ||
                                    sourceParam.contains("notification"));

            // A "source=notification" parameter marks a local notification. A "evvinex" scheme
            // marks a link; any other URI counts as an icon launch.
            if (hasSourceParam) {
                //Notification case (local)
                Analytics.getInstance().setSessionSource("Local Notification");
                // Reads a query parameter literally named "Session module source"; a missing or
                // empty value resets the module source.
                final String module = data.getQueryParameter("Session module source");
                if (!TextUtils.isEmpty(module)) {
                    Analytics.getInstance().setSessionModuleSource(module);
                } else {
                    Analytics.getInstance().resetSessionModuleSource();
                }
            } else if (TextUtils.equals(data.getScheme(), CIURL_SCHEME)) {
                //evvinex schemes
                Analytics.getInstance().setSessionSource("Link");
                Analytics.getInstance().resetSessionModuleSource();
            } else {
                // Example: "?source=notification" on any scheme gives Local Notification, an
                // evvinex URI without it gives Link, and any other URI gives Icon.
                Analytics.getInstance().setSessionSource("Icon");
                Analytics.getInstance().resetSessionModuleSource();
            }
            Analytics.getInstance().registerSessionSuperProperties();
        }

    }
}
