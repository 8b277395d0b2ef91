package com.evvinex.caredroid.careapp.ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.api.DevicesApi;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Holds the GCM registration ID in private preferences, tagged with the app version code that
 * stored it.
 */
public class GCMHelper {
    public final static String     TAG                   = GCMHelper.class.getSimpleName();
    public static final String     SENDER_ID             = "YOUR_GCM_SENDER_ID";
    public static final String     PROPERTY_REGISTRATION_ID = "registration_id";
    public static final String     PROPERTY_APP_VERSION  = "app_version";
    public static final String GCM_PREFS = "com.evvinex.caredroid.carecore.prefsgcm";

    /** Singleton instance of this utility. */
    private static GCMHelper sInstance;
    /**
     * Note that createInstance locks the class while getInstance locks sLock, so the two do not
     * share one lock.
     */
    private static Object sLock = new Object();

    final Context context;

    String regId;

    /** Google Cloud Messaging client */
    GoogleCloudMessaging gcm;

    /** Creates the singleton instance of this utility if needed and returns it. */
    public static synchronized GCMHelper createInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton never holds on to an Activity.
            sInstance = new GCMHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Returns the unique singleton instance of this utility. */
    public static GCMHelper getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call GCMHelper.createInstance first");
            }
            return sInstance;
        }
    }

    public GCMHelper(Context context) {
        this.context = context;
    }

    public void register(Session session) {

        /** Attempt to get a Google Cloud Messaging ID */
        regId = getRegistrationId();
        // This runs before registering, so the stored ID is overwritten with the current value,
        // which may be "", together with the current version.
        storeRegistrationId();
        // Registration only runs when there is no ID for this app version; a valid stored ID is
        // not sent to the server again.
        if (regId.isEmpty()) {
            registerInBackground(session);
        }
    }

    public String getRegistrationId() {
        final SharedPreferences prefs = context.getSharedPreferences(GCM_PREFS, 0);
        String registrationId = prefs.getString(PROPERTY_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // If the version code cannot be read, it counts as 0; a stored MIN_VALUE default never
        // equals it.
        int currentVersion = 0;
        try {
            currentVersion = PlatformUtils.getVersionCode(context);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // Any change in version code, up or down, makes the stored ID count as missing.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the relevant data needed to register it with the application server.
     */
    private void registerInBackground(final Session session) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Runs off the main thread because register performs network I/O.
                    gcm = GoogleCloudMessaging.getInstance(context);
                    if (gcm != null) {
                        regId = gcm.register(SENDER_ID);
                        // An IOException from register skips the server update, so regId stays
                        // empty and the next register call tries again.
                        updateRegistrationOnEvviNex(session);
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "GCM registration failed: " + ex);
                }
                return null;
            }

        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID in the application preferences, so it can be retrieved and used in each request to the application server.
     */
    private void storeRegistrationId() {

        // The ID given to the bug reporter is always the same one written to preferences.
        CareDroidBugReport.setGcmRegistrationId(regId);
        final SharedPreferences prefs = context.getSharedPreferences(GCM_PREFS, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REGISTRATION_ID, regId);
        try {
            editor.putInt(PROPERTY_APP_VERSION, PlatformUtils.getVersionCode(context));
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // commit writes synchronously; this may run on the background task's thread.
        editor.commit();
    }

    // Sends the registration ID and device info to the server, then stores the registration ID.
    final void updateRegistrationOnEvviNex(Session session) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.appId = context.getPackageName();
        deviceInfo.name = Build.MODEL;
        deviceInfo.platform = "android";
        deviceInfo.token = regId;
        deviceInfo.vendorId = generateVendorId();
        try {
            DevicesApi devicesApi = new DevicesApi();
            devicesApi.registerDevice(session, deviceInfo);
            // The ID is saved only after the server accepts the device; if the request fails,
            // nothing new is stored.
            storeRegistrationId();
        } catch (Exception e) {
            Log.e(TAG,"Failed to register device: "+ e);
        }
    }

    private String generateVendorId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
