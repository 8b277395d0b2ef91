/*
 * Processes system broadcasts in the background. Receivers call enqueue, which wraps the received
 * broadcast as an extra of a service intent tagged with an app-specific action. onHandleIntent
 * unwraps that broadcast and branches on its action to storage, referral, alarm and time-zone
 * handlers. The offset between wall-clock time and time since boot is saved to DebugPrefs on boot,
 * time-zone and time changes. A later time change reads it back to ignore small clock corrections.
 * IntentService handles queued intents one at a time on a worker thread, so these handlers never
 * overlap.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.StorageController;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingUtils;
import com.evvinex.caredroid.careapp.ui.utils.PlacesApiUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;

import java.util.concurrent.TimeUnit;

/**
 * This service processes platform broadcast intents forwarded to it wrapped in a service intent.
 */
public class PlatformReceiverProcessorService extends IntentService {

    static private String className = PlatformReceiverProcessorService.class.getSimpleName();
    /**
     * Marks the service intents built by enqueue; onHandleIntent does nothing for any other
     * action.
     */
    static private String broadcastAction = Authorities.actionName("broadcast");

    /**
     * A clock shift below 90000 ms after a time change counts as drift and is ignored.
     */
    private final static long timeDriftThresholdMillis = TimeUnit.SECONDS.toMillis(90);

    public PlatformReceiverProcessorService() {
        super(PlatformReceiverProcessorService.class.getName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // delivers the same intent again, so one broadcast can be handled twice.
        setIntentRedelivery(true);
    }

    /**
     * The caller only starts the service; all handling of the broadcast happens later on the
     * service's worker thread.
     */
    public static void enqueue(Context context, Intent intent) {
        final Intent serviceIntent = new Intent(context, PlatformReceiverProcessorService.class);
        serviceIntent.setAction(broadcastAction);
        serviceIntent.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(serviceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Parse intent action & keep matching
        final String action = (intent != null ? intent.getAction() : null);
        // A null intent or one without the enqueue action is dropped without any work.
        if(!TextUtils.isEmpty(action) && broadcastAction.equals(action)) {
            // Parse inner received broadcast intent
            final Intent receivedIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            final String receivedIntentAction = receivedIntent.getAction();

            if(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(receivedIntentAction)) {
                // Sleep a bit after an accounts change
                PlatformUtils.sleepQuietly(1000);
            } else if(Intent.ACTION_DEVICE_STORAGE_LOW.equals(receivedIntentAction)) {
                // The flag is true when storage runs low and false when it recovers.
                StorageController.getInstance().sync(true);
            } else if(Intent.ACTION_DEVICE_STORAGE_OK.equals(receivedIntentAction)) {
                StorageController.getInstance().sync(false);
            } else if("com.android.vending.INSTALL_REFERRER".equals(receivedIntentAction)) {
                // The referrer extra holds a query string. Prefixing a placeholder URL lets Uri
                // parse it, so "cohort=a&utm_source=b" sets cohort "a" and source "b". Parameters
                // that are absent reach their setters as null.
                final String referrerString = receivedIntent.getStringExtra("referrer");
                if(!TextUtils.isEmpty(referrerString)) {
                    final Uri uri = Uri.parse("http://fake.com?"+referrerString);
                    final ReferralController controller = ReferralController.getInstance(getApplicationContext());
                    controller.setCohort(uri.getQueryParameter("cohort"));
                    controller.setReferral(uri.getQueryParameter("referral"));
                    controller.setTrackingCode(uri.getQueryParameter("tracking_code"));
                    controller.setSource(uri.getQueryParameter("utm_source"));
                    controller.setMedium(uri.getQueryParameter("utm_medium"));
                    controller.setCampaign(uri.getQueryParameter("utm_campaign"));
                }
            } else if(Intent.ACTION_BOOT_COMPLETED.equals(receivedIntentAction)) {

                // Store the current time vs. elapsed difference
                storeTimeOffset();

                // Schedule all alarms again
                AlertManager.getInstance().scheduleAllAlarms();

                // Cleaning up storage data related to google place api
                PlacesApiUtils.clearStoredLocationData(this);
            } else if(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(receivedIntentAction)) {
                // Uses the same full scheduling as after boot once apps on external storage become
                // available.
                AlertManager.getInstance().scheduleAllAlarms();
            } else if(Intent.ACTION_TIMEZONE_CHANGED.equals(receivedIntentAction)) {

                // Update the current time vs. elapsed difference
                storeTimeOffset();

                // Cleaning up storage data related to google place api
                PlacesApiUtils.clearStoredLocationData(this);

                // Let SettingsUtils react to the time zone change
                SettingsUtils.updateTimeZone();

                // Reset time based data for the new time zone
                CalendarUtils.updateTimeZone();
                TrackingUtils.updateTimeZone();
                AlertManager.getInstance().resetAlarms();

                DebugPrefs.getExistingInstance().incrementCount("TIMEZONE_CHANGED");
            } else if(Intent.ACTION_TIME_CHANGED.equals(receivedIntentAction)) {
                // On Lollipop+ with automatic network time, the time difference with elapsed time is checked.
                // If the time difference doesn't exceed 90 seconds, the time change event is ignored.
                if(PlatformUtils.isLolipop() && PlatformUtils.isNetworkTimeEnabled(getApplicationContext())) {
                    // Compares the stored offset with the current one. Only a wall-clock
                    // adjustment moves it. For example, stored 1,000,000 against current 1,060,000
                    // gives 60000 ms, below the threshold, so nothing happens. A five-minute jump
                    // gives 300000 ms and continues.
                    final long differenceMillis = Math.abs(DebugPrefs.getExistingInstance().getLong("TIME_CURRENT_VS_ELAPSED") - currentTimeOffset());
                    String.format("The difference after the time change is: %d millis - %d min, %d sec",
                                  differenceMillis,
                                  TimeUnit.MILLISECONDS.toMinutes(differenceMillis),
                                  TimeUnit.MILLISECONDS.toSeconds(differenceMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(differenceMillis)));
                    // Returning early keeps the old stored offset. Several small adjustments are
                    // therefore measured against the last accepted offset and can add up past the
                    // threshold. Below Lollipop, or without network time, every time change is
                    // processed.
                    if(differenceMillis < timeDriftThresholdMillis) {
                        return;
                    }
                }

                // Update the current time vs. elapsed difference
                storeTimeOffset();

                // Reset time based alarms
                AlertManager.getInstance().resetAlarms();

                // Changes that pass the drift check are counted under TIME_CHANGED, as zone and
                // date changes are under their own keys.
                DebugPrefs.getExistingInstance().incrementCount("TIME_CHANGED");
            } else if(Intent.ACTION_LOCALE_CHANGED.equals(receivedIntentAction)) {
                // Reset time based alarms
                AlertManager.getInstance().resetAlarms();
            } else if(Intent.ACTION_DATE_CHANGED.equals(receivedIntentAction)) {
                // Reset all alarms
                AlertManager.getInstance().resetAlarms();
                DebugPrefs.getExistingInstance().incrementCount("DATE_CHANGED");
            } else {
                new StringBuilder("Unhandled intent action: ").append(receivedIntentAction);
            }
        }
    }

    /**
     * Wall-clock milliseconds minus milliseconds since boot, which roughly equals the wall-clock
     * time of boot. It stays constant while the clock runs normally and changes only when the
     * clock is set.
     */
    private static long currentTimeOffset() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Saves under TIME_CURRENT_VS_ELAPSED, the same key the time-change drift check reads back.
     */
    private void storeTimeOffset() {
        // Record the current time offset
        final long storedTimeVsElapsed = PlatformReceiverProcessorService.currentTimeOffset();
        DebugPrefs.getExistingInstance().edit().
            putLong("TIME_CURRENT_VS_ELAPSED", storedTimeVsElapsed).
            apply();
    }
}
