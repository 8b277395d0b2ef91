package com.evvinex.caredroid.careapp.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.PrintDialogActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

/**
 * Contains generic, platform-supplied utilities helper.
 * 
 */
public class PlatformUtils {

    // ===========================================================
    // Fields
    // ===========================================================

    private final static String TAG = PlatformUtils.class.getSimpleName();

    /**
     * Settings.System key read in cameraLogStartPreviewCrash to record the power saver state at
     * the time of a camera failure.
     */
    public static final String HTC_POWERSAVER_KEY = "user_powersaver_enable";
    /**
     * Settings.System key reported alongside the other power saver keys. Its value is null where
     * the device does not define it.
     */
    public static final String SAMSUNG_POWERSAVER_KEY = "psm_switch";
    public static final String SAMSUNG_POWERSAVER_KEY_2 = "powersaving_switch";
    private static final String MANUFACTURER_SAMSUNG = "samsung";

    /**
     * Counter that starts at 1. AtomicInteger keeps increments consistent across threads.
     */
    static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // ===========================================================
    // Public methods
    // ===========================================================

    /**
     * Gets the current application version code.
     * 
     * @param pContext The current application context.
     * @return The version code or -1 if an error occur.
     */
    public static int getVersionCodeSilently(final Context pContext) {
        // -1 is the sentinel for "unknown". A real version code is never negative, so callers can
        // test for it.
        int versionCode = -1;
        try {
            versionCode = getVersionCode(pContext);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while get the application version", e);
        }
        return versionCode;
    }

    /**
     * Gets the current application version name.
     * 
     * @param pContext The current application context.
     * @return The version name or null if an error occur.
     */
    public static String getVersionNameSilently(final Context pContext) {
        // Unlike the version code, a lookup failure here is swallowed without logging and yields
        // null.
        String versionName = null;
        try {
            versionName = getVersionName(pContext);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Gets the current application version code.
     * 
     * @param pContext The current application context.
     * @return The version code.
     * @throws android.content.pm.PackageManager.NameNotFoundException if no application for the given package name can be
     * found
     */
    public static int getVersionCode(final Context pContext) throws PackageManager.NameNotFoundException {
        Context applicationContext = pContext.getApplicationContext();
        // Flags 0 requests only the basic PackageInfo. The package name comes from the passed
        // context, not the application context.
        PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
        return pkgInfo.versionCode;
    }

    /**
     * Gets the current application version name.
     * 
     * @param pContext The current application context.
     * @return The version name.
     * @throws android.content.pm.PackageManager.NameNotFoundException if no application for the given package name can be
     * found
     */
    public static String getVersionName(final Context pContext) throws PackageManager.NameNotFoundException {
        Context applicationContext = pContext.getApplicationContext();
        PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
        return pkgInfo.versionName;
    }

    /**
     * Opens the application through an intent.
     * 
     * @param pContext The current context.
     * @param pAppPackage The application to open.
     */
    public static void openApp(final Context pContext, final String pAppPackage) {
        // Launches whatever activity the target package declares as its launcher entry point.
        pContext.startActivity(pContext.getPackageManager().getLaunchIntentForPackage(pAppPackage));
    }

    /**
     * Uninstall an app through an intent, silently ignoring any error.
     * 
     * @param pContext The current context.
     * @param pPackage The package name to uninstall.
     */
    public static void uninstallAppSilently(final Context pContext, final String pPackage) {
        try {
            // Catches every exception, including a failure to start the uninstall activity, so
            // callers never see an error.
            uninstallApp(pContext, pPackage);
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Uninstall an app through an intent if installed.
     * 
     * @param pContext The current context.
     * @param pPackage The package name to uninstall.
     */
    public static void uninstallApp(final Context pContext, final String pPackage) {
        if (isAppInstalled(pContext, pPackage)) {
            // The "package:" scheme tells the system uninstaller which package to remove.
            pContext.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pPackage)));
        }
    }

    /**
     * Checks if the given application is installed.
     * 
     * @param pContext The current context.
     * @param pPackage The package name to check.
     * @return True if installed, false otherwise.
     */
    public static boolean isAppInstalled(final Context pContext, final String pPackage) {
        boolean isInstalled = false;
        PackageManager pm = pContext.getPackageManager();
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            // NameNotFoundException means not installed.
            pm.getPackageInfo(pPackage, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Opens the application on Google Play.
     * 
     * @param pContext The application context from which the call is triggered.
     */
    public static void openAppOnGooglePlay(final Activity pContext) {
        // Passes this app's own package name to the two-argument overload, which builds the link.
        openAppOnGooglePlay(pContext, pContext.getPackageName());
    }

    /**
     * Opens an application on Google Play.
     * 
     * @param pContext The application context from which the call is triggered.
     * @param pPackage The package name to open.
     */
    public static void openAppOnGooglePlay(final Activity pContext, final String pPackage) {
        pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getGooglePlayLink(pContext, pPackage))));
    }

    /**
     * Builds the app link on google play.
     * 
     * @param pContext The application context from which the call is triggered.
     * @return The app link on google play.
     */
    @SuppressWarnings("unused")
    public static String getGooglePlayLink(final Activity pContext) {
        return PlatformUtils.getGooglePlayLink(pContext, pContext.getPackageName());
    }

    /**
     * Builds the app link on google play.
     * 
     * @param pContext The application context from which the call is triggered.
     * @param pPackage The package name to build link.
     * @return The app link on google play.
     */
    public static String getGooglePlayLink(final Activity pContext, final String pPackage) {
        // The string resource is a format string whose placeholder receives the package name.
        return pContext.getString(R.string.link_market_base_url, pPackage);
    }

    /**
     * Checks if the application is installed on sdcard or not.
     * 
     * @param pContext The application context from which the call is triggered.
     * @return True if installed on sdcard, false otherwise.
     */
    @SuppressWarnings("unused")
    public static boolean isAppInstalledOnSdCard(final Context pContext) {
        boolean installedOnSdCard = false;
        try {
            Context applicationContext = pContext.getApplicationContext();
            // Any failure here, including a missing package, falls through to false.
            int flags = applicationContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).applicationInfo.flags;
            // FLAG_EXTERNAL_STORAGE is set when the app is installed on external storage.
            if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                installedOnSdCard = true;
            }
        } catch (Exception ex) {
        }
        return installedOnSdCard;
    }

    /**
     * Collects a bunch of informations from the devices.
     * 
     * @return The device informations in human readable format.
     */
    public static String collectDeviceInfos() {
        // 1000 is only an initial capacity; the builder grows if the fields are longer.
        final StringBuilder infos = new StringBuilder(1000);
        infos.append("BOARD=").append(Build.BOARD).append('\n');
        infos.append("BRAND=").append(Build.BRAND).append('\n');
        infos.append("CPU_ABI=").append(Build.CPU_ABI).append('\n');
        infos.append("DEVICE=").append(Build.DEVICE).append('\n');
        infos.append("DISPLAY=").append(Build.DISPLAY).append('\n');
        infos.append("FINGERPRINT=").append(Build.FINGERPRINT).append('\n');
        infos.append("HOST=").append(Build.HOST).append('\n');
        infos.append("ID=").append(Build.ID).append('\n');
        infos.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        infos.append("MODEL=").append(Build.MODEL).append('\n');
        infos.append("PRODUCT=").append(Build.PRODUCT).append('\n');
        infos.append("TAGS=").append(Build.TAGS).append('\n');
        infos.append("TIME=").append(Build.TIME).append('\n');
        infos.append("TYPE=").append(Build.TYPE).append('\n');
        infos.append("USER=").append(Build.USER).append('\n');
        infos.append("VERSION.CODENAME=").append(Build.VERSION.CODENAME).append('\n');
        infos.append("VERSION.INCREMENTAL=").append(Build.VERSION.INCREMENTAL).append('\n');
        infos.append("VERSION.RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        infos.append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        return infos.toString();
    }

    /**
     * Collects a bunch of informations from the devices.
     * 
     * @return The device informations as an object.
     */
    public static DeviceInfo collectDeviceInfo() {
        // Same fields as collectDeviceInfos, returned as an object for serialization instead of
        // text.
        final DeviceInfo infos = new DeviceInfo();
        infos.mBoard = Build.BOARD;
        infos.mBrand = Build.BRAND;
        infos.mCpuAbi = Build.CPU_ABI;
        infos.mDevice = Build.DEVICE;
        infos.mDisplay = Build.DISPLAY;
        infos.mFingerprint = Build.FINGERPRINT;
        infos.mHost = Build.HOST;
        infos.mId = Build.ID;
        infos.mManufacturer = Build.MANUFACTURER;
        infos.mModel = Build.MODEL;
        infos.mSdkInt = Build.VERSION.SDK_INT;
        infos.mProduct = Build.PRODUCT;
        infos.mTags = Build.TAGS;
        infos.mTime = Build.TIME;
        infos.mType = Build.TYPE;
        infos.mUser = Build.USER;
        infos.mCodeName = Build.VERSION.CODENAME;
        infos.mIncremental = Build.VERSION.INCREMENTAL;
        infos.mRelease = Build.VERSION.RELEASE;
        return infos;
    }

    /**
     * Dumps the given intent passed as parameter.
     * 
     * @param pIntent The intent to dump.
     */
    public static void dumpIntent(final Intent pIntent) {
        if (pIntent != null) {
            Log.e(TAG, "Dumping Intent start");
            Log.e(TAG, pIntent.toString());
            dumpBundle(pIntent.getExtras());
            Log.e(TAG, "Dumping Intent end");
        }
    }

    /**
     * Dumps the given bundle passed as parameter.
     * 
     * @param pBundle The bundle to dump.
     */
    public static void dumpBundle(final Bundle pBundle) {
        if (pBundle != null) {
            // Values are printed with string concatenation, so null values appear as "null".
            final Iterator<String> iterator = pBundle.keySet().iterator();
            Log.e(TAG, "Dumping Bundle start");
            while (iterator.hasNext()) {
                final String key = iterator.next();
                Log.e(TAG, "[" + key + "=" + pBundle.get(key) + "]");
            }
            Log.e(TAG, "Dumping Bundle end");
        }
    }

    /**
     * Checks if Pre FROYO (i.e: version 7)
     * 
     * @return True or false
     */
    public static boolean isPreFroyo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }

    /**
     * Checks if SDK FROYO (i.e: version 8)
     * 
     * @return True or false
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Checks if SDK GINGERBREAD (i.e: version 9).
     * 
     * @return True or false
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Checks if SDK HONEYCOMB (i.e: version 11).
     * 
     * @return True or false
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Checks if SDK HONEYCOMB_MR1 (i.e: version 12).
     * 
     * @return True or false
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Checks if SDK HONEYCOMB_MR2 (i.e: version 13).
     * 
     * @return True or false
     */
    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * Checks if SDK ICE_CREAM_SANDWICH (i.e: version 14).
     * 
     * @return True or false
     */
    public static boolean hasIcs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Checks if SDK ICE_CREAM_SANDWICH_MR1 (i.e: version 15).
     * 
     * @return True or false
     */
    public static boolean hasIcsMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Checks if SDK JELLY_BEAN(i.e: version 16).
     * 
     * @return True or false
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if SDK JELLY_BEAN_MR1(i.e: version 17).
     * 
     * @return True or false
     */
    @SuppressWarnings("unused")
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Checks if SDK JELLY_BEAN_MR2(i.e: version 18).
     * 
     * @return True or false
     */
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Checks if SDK KITKAT(i.e: version 19).
     * 
     * @return True or false
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Checks if SDK LOLLIPOP (i.e: version 21).
     *
     * @return True or false
     */
    public static boolean hasLolipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if SDK M (i.e: version 23).
     *
     * @return True or false
     */
    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if SDK is above M (i.e: version 24 and later).
     *
     * @return True or false
     */
    public static boolean hasNougat() {
        // Strictly greater than M, so this is true for API 24 and later and false on 23.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Checks if the device runs a Lolipop version: 21 or 22.
     * 
     * @return True or false
     */
    public static boolean isLolipop() {
        // Exact match: 21 and 22 give true, while 23 and later give false, unlike hasLolipop.
        return android.os.Build.VERSION.SDK_INT == 21 || android.os.Build.VERSION.SDK_INT == 22;
    }

    /**
     * Checks if the device manufacturer is SAMSUNG
     * 
     * @return True or false
     */
    public static boolean isDeviceSamsung() {
        // Case-insensitive, so "Samsung" and "SAMSUNG" both match.
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG);
    }

    /**
     * Enables the StrictMode.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        // StrictMode exists only from Gingerbread, so nothing is enabled on older devices.
        if (hasGingerbread()) {
            final StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
            final StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
            // The screen flash penalty requires Honeycomb; on Gingerbread violations are only
            // logged.
            if (hasHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
            }
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Returns a Uri that can be used to share a file via the {@link Intent#EXTRA_STREAM} attribute. Example:
     * 
     * <pre>
     * Intent share = new Intent(Intent.ACTION_SEND);
     * share.setType(&quot;image/jpeg&quot;);
     * share.putExtra(Intent.EXTRA_STREAM, getShareUri(context, fileName));
     * startActivity(Intent.createChooser(share, &quot;Share this!&quot;));
     * </pre>
     * 
     * @param context The calling context for storage access.
     * @param filePath The path of the file to share.
     * @return A Uri suitable for sharing in an intent.
     */
    public static Uri getShareUri(final Context context, final String filePath) {
        return getShareUri(context, new File(filePath));
    }

    /**
     * Returns a Uri that can be used to share a file via the {@link Intent#EXTRA_STREAM} attribute. Example:
     * 
     * <pre>
     * Intent share = new Intent(Intent.ACTION_SEND);
     * share.setType(&quot;image/jpeg&quot;);
     * share.putExtra(Intent.EXTRA_STREAM, getShareUri(context, fileName));
     * startActivity(Intent.createChooser(share, &quot;Share this!&quot;));
     * </pre>
     * 
     * @param context The calling context for storage access.
     * @param file The file to share.
     * @return A Uri suitable for sharing in an intent.
     */
    public static Uri getShareUri(final Context context, final File file) {
        // The authority string must match the FileProvider declared for the app, and the file must
        // lie under one of that provider's configured paths. Otherwise getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getString(R.string.cz_authority_file), file);
    }

    /**
     * Simple function to clear cache files (the direct children of the cache directory).
     * 
     * @param context The context
     */
    public static void deleteCacheFiles(final Context context) {
        Log.d(TAG, "deleteCacheFiles()");
        try {
            // listFiles returns null when the directory cannot be read, hence the null check. Only
            // direct children are visited.
            final File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (final File file : files) {
                    // File.delete fails on non-empty directories, so subfolders with content stay
                    // and are only logged.
                    if (!file.delete()) {
                        Log.d(TAG, "Failed to delete cache folders");
                    }
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "deleteCacheFiles exception", e);
            CareDroidBugReport.reportWithException(TAG, "deleteCacheFiles exception", e);
        }
    }

    /**
     * Check if external storage is built-in or removable
     * 
     * @return true if external storage is removable
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        } else {
            // Before Gingerbread the platform cannot tell, so storage is assumed removable.
            return true;
        }
    }

    /**
     * Number of usable bytes on the filesystem containing a file. Before Gingerbread (2.3), it is computed from the
     * available blocks of the file system.
     * 
     * @param dir A file on the filesystem to check.
     * @return the number of available bytes
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getUsableSpace(final File dir) {
        long available;
        if (hasGingerbread()) {
            available = dir.getUsableSpace();
        } else {
            final StatFs statFs = new StatFs(dir.getPath());
            final long blockSize = statFs.getBlockSize();
            // getBlockSize is stored in a long before multiplying, so the product is computed in
            // long and does not overflow int. For example, 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 bytes.
            available = statFs.getAvailableBlocks() * blockSize;
        }
        return available;
    }

    /**
     * Sleeps for the given number of milliseconds, ignoring interrupts.
     * 
     * @param millis The number of milliseconds to sleep.
     */
    public static void sleepQuietly(final long millis) {
        try {
            // An interrupt ends the sleep early and is swallowed. The thread's interrupted flag
            // stays cleared.
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            // OK
        }
    }

    /**
     * Play Services are always considered enabled.
     * 
     * @return true
     */
    public static boolean isGooglePlayServicesEnabled() {
        // Constant true; callers that need the real device state use
        // isGooglePlayServicesAvailable.
        return true;
    }

    public static boolean isGooglePlayServicesAvailable(final Context context) {
        // Only SUCCESS counts. Results such as "update required" or "disabled" give false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isEmulator() {
        // A heuristic on build strings. Any device whose name contains "generic" also counts as an
        // emulator.
        return Build.DEVICE.contains("generic") || Build.MANUFACTURER.equalsIgnoreCase("Genymotion");
    }

    /**
     * Checks whether network time sync is enabled for this device
     * 
     * @param context The application context.
     * @return True if the network time synch is enabled on the device.
     */
    public static boolean isNetworkTimeEnabled(final Context context) {
        try {
            if (hasJellyBeanMR1()) {
                // From JELLY_BEAN_MR1 the setting is read from Settings.Global. This overload
                // throws SettingNotFoundException if the setting is absent.
                return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1;
            } else {

                // This overload takes a default of 0 and does not throw, so a missing value reads
                // as disabled.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
            }

        } catch (final Settings.SettingNotFoundException e) {
            CareDroidBugReport.reportWithException(TAG, "Unable to get network automatic time sync enabled.", e);
        }
        // Reached only after a missing Global setting; that case is reported and treated as
        // disabled.
        return false;
    }

    /**
     * Chooses the most exact alarm call the running API supports. set before 19, setExact from 19
     * to 22, and setExactAndAllowWhileIdle from 23 also fires in Doze. The branch order must go
     * from lowest API to highest.
     */
    public static void setAlarm(final AlarmManager manager, final int type, final long triggerAtMillis, final PendingIntent operation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Set exact is only support in api level 19+
            manager.set(type, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            manager.setExact(type, triggerAtMillis, operation);
        } else {
            // For doze mode
            manager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        }
    }

    /**
     * Check the supported OpenGl ES Version.
     * 
     * @param context The application context.
     * @return The supported open gl es version, or null if it cannot be read.
     */
    public static String getSupportedOpenGlVersion(final Context context) {
        final String version;
        // getSystemService may return null, so each step falls back to null instead of throwing.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            if (configurationInfo != null) {
                version = configurationInfo.getGlEsVersion();
            } else {
                version = null;
            }
        } else {
            version = null;
        }
        return version;
    }

    /**
     * Check if this device has a camera. <b>Note</b>: This only check if the device has the hardware to handle a camera but not if an application currently
     * use it.
     * 
     * @param context The application context.
     * @return True if a camera exist on the device, false otherwise.
     */
    public static boolean checkCameraHardware(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * This method will get all power saving keys from {@link #SAMSUNG_POWERSAVER_KEY}, from {@link #SAMSUNG_POWERSAVER_KEY_2}, from
     * {@link #HTC_POWERSAVER_KEY} to get the string representation of these state. Then it will send a custom crash report to the crash system. This
     * method is designed to be call from a catch clause, to prevent a crash on camera and send the report.
     * 
     * @param context The application context.
     * @param exception The exception from the catch clause.
     */
    public static void cameraLogStartPreviewCrash(final Context context, final Exception exception) {
        final ContentResolver contentResolver = context.getContentResolver();
        final String powerSaverSettingsSamsung = Settings.System.getString(contentResolver, SAMSUNG_POWERSAVER_KEY);
        final String powerSaverSettingsSamsung2 = Settings.System.getString(contentResolver, SAMSUNG_POWERSAVER_KEY_2);
        final String powerSaverSettingsHtc = Settings.System.getString(contentResolver, HTC_POWERSAVER_KEY);
        final String message = exception.getMessage();
        final String crashReport = "Prevented camera crash caused by: " + message + ". psm_switch: " + powerSaverSettingsSamsung + " | powersaving_switch: "
                + powerSaverSettingsSamsung2 + " | user_powersaver_enable: " + powerSaverSettingsHtc;
        // Wrapped in a new RuntimeException so the message carries the power saver values. The
        // original stack trace is not attached.
        CareDroidBugReport.reportException(new RuntimeException(crashReport));
    }

    /**
     * Prints the given document file, through the print dialog activity before KitKat and the print manager afterwards.
     * 
     * @param pActivity The calling activity.
     * @param pJobName The print job name.
     * @param pAssetFileDesc The path of the file to print.
     * @param pMimeType The mime type of the file.
     */
    public static void printDocument(final Activity pActivity, final String pJobName, final String pAssetFileDesc, final String pMimeType) {
        // PrintManager exists only from KitKat; older devices go through PrintDialogActivity
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            printDocumentBelowKitkat(pActivity, pJobName, pAssetFileDesc, pMimeType);
        } else {
            printDocumentKitkat(pActivity, pJobName, pAssetFileDesc, pMimeType);
        }
    }

    private static void printDocumentBelowKitkat(final Activity pActivity, final String pJobName, final String pAssetFileDesc, final String pMimeType) {
        final Intent intentView = new Intent(pActivity, PrintDialogActivity.class);
        // The file must be reachable through the FileProvider, or getShareUri throws.
        final Uri shareUri = PlatformUtils.getShareUri(pActivity, pAssetFileDesc);
        intentView.setDataAndType(shareUri, pMimeType);
        intentView.putExtra(PrintDialogActivity.KEY_TITLE, pJobName);
        pActivity.startActivity(intentView);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void printDocumentKitkat(final Activity pActivity, final String pJobName, final String pAssetFileDesc, final String pMimeType) {
        final PrintManager printManager = (PrintManager) pActivity.getSystemService(Context.PRINT_SERVICE);
        // Null print attributes let the system use its defaults.
        printManager.print(pJobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal,
                    final LayoutResultCallback callback, final Bundle metadata) {

                // A cancelled layout must be reported through onLayoutCancelled rather than left
                // unanswered.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    // Use LayoutBuilder to create your document
                    // info
                    final PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(pAssetFileDesc);
                    // Describe the document
                    builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                    PrintDocumentInfo printDocumentInfo = builder.build();
                    // Commit to these attributes
                    callback.onLayoutFinished(printDocumentInfo, true);
                }
            }

            @Override
            public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal,
                    final WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    // The file is copied byte for byte into the print destination, with no
                    // per-page rendering.
                    input = new FileInputStream(pAssetFileDesc);
                    output = new FileOutputStream(destination.getFileDescriptor());
                    IOUtils.copy(input, output);
                    // Reports all pages as written, whatever page range was requested.
                    callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
                } catch (Exception e) {
                    // A failure to read or copy the file shows an alert toast to the user.
                    String errorMessage = pActivity.getString(R.string.module_medication_share_error, pJobName);
                    CareDroidToast.showText(pActivity, errorMessage, CareDroidToast.Style.ALERT);
                    callback.onWriteFailed(errorMessage);
                } finally {
                    // Closed in finally so both streams are released whether the copy succeeds or
                    // fails.
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);
                }
            }
        }, null);
    }

    // ===========================================================
    // Inner classes
    // ===========================================================

    public static class DeviceInfo {
        /**
         * The SerializedName values are the JSON keys used when Gson serializes this object.
         * Renaming a field does not change the keys; changing a value does.
         */
        @SerializedName(value = "board")
        public String mBoard;
        @SerializedName(value = "brand")
        public String mBrand;
        @SerializedName(value = "cpu_abi")
        public String mCpuAbi;
        @SerializedName(value = "device")
        public String mDevice;
        @SerializedName(value = "display")
        public String mDisplay;
        @SerializedName(value = "fingerprint")
        public String mFingerprint;
        @SerializedName(value = "host")
        public String mHost;
        @SerializedName(value = "id")
        public String mId;
        @SerializedName(value = "manufacturer")
        public String mManufacturer;
        @SerializedName(value = "model")
        public String mModel;
        @SerializedName(value = "sdk_int")
        public int mSdkInt;
        @SerializedName(value = "product")
        public String mProduct;
        @SerializedName(value = "tags")
        public String mTags;
        @SerializedName(value = "time")
        public long mTime;
        @SerializedName(value = "type")
        public String mType;
        @SerializedName(value = "user")
        public String mUser;
        @SerializedName(value = "codename")
        public String mCodeName;
        @SerializedName(value = "incremental")
        public String mIncremental;
        @SerializedName(value = "release")
        public String mRelease;
    }
}
