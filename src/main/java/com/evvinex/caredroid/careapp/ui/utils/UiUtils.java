/*
 * Static helpers for screens. They decide whether a cached model may be edited given the session
 * and connectivity, and send sync requests to SyncService only while the network is connected.
 * Offline, they show a no-internet alert toast when a user session exists. Every sync overload
 * returns true whatever happened, so callers can return its result directly. The class also
 * activates Facebook app events, opens videos with analytics tracking, and reads the screen size
 * either from resource metrics or, through getRealDisplayMetrics, from the display itself, keeping
 * looked-up reflection methods in static fields across calls.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Method;

public final class UiUtils {

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private UiUtils() {
    }

    /**
     * Return true if one of the following condition is valid: - if the item is
     * new and the object is edited locally - if user session is not activated
     * and object is edited locally - if internet is enabled and user logged in
     */
    public static <T extends BaseCachedModel> boolean allowEdition(T baseModel) {
        // New items stay editable even when allowNetworkEdition is false, for example offline with
        // an active session.
        return allowNetworkEdition() || baseModel.isNew();
    }

    public static boolean allowNetworkEdition() {
        SessionController sessionController = SessionController.getInstance();
        // True when no session exists or the network is connected; false only for an offline
        // session.
        return !sessionController.hasSession() || NetworkController.getInstance().isConnected();
    }

    public static boolean fullSync(Activity activity) {
        // The person guid 0 is never read, because the fullSync flag routes the request to
        // requestUserSync instead.
        return sync(activity, 0, true);
    }

    public static boolean sync(Activity activity, long personGuid) {
        return sync(activity, personGuid, false);
    }

    public static boolean sync(Activity activity, long personGuid, boolean fullSync) {
        NetworkController ctrl = NetworkController.getInstance();
        // Offline without a session nothing happens, not even the toast, and the result is still
        // true.
        if (ctrl.isConnected()) {
            if (fullSync) {
                SyncService.requestUserSync(activity);
            } else {
                SyncService.requestPersonSync(activity, personGuid);
            }
        } else {
            SessionController sessionCtrl = SessionController.getInstance();
            if (sessionCtrl.hasSession()) {
                toastNoInternet(activity);
            }
        }
        return true;
    }

    public static boolean sync(Context context, long personGuid, Integer... contentTypes) {
        NetworkController ctrl = NetworkController.getInstance();
        if (ctrl.isConnected()) {
            SyncService.requestPartialPersonSync(context, personGuid, contentTypes);
        } else {
            SessionController sessionCtrl = SessionController.getInstance();
            if (sessionCtrl.hasSession()) {
                toastNoInternet(context);
            }
        }
        return true;
    }

    public static boolean sync(Activity activity, long personGuid, int contentType, SyncParameters.Argument argument) {
        NetworkController ctrl = NetworkController.getInstance();
        if (ctrl.isConnected()) {
            SyncService.requestPersonContentSync(activity, personGuid, contentType, argument);
        } else {
            SessionController sessionCtrl = SessionController.getInstance();
            if (sessionCtrl.hasSession()) {
                toastNoInternet(activity);
            }
        }
        return true;
    }

    public static boolean syncWithContentType(Context context, Integer... contentTypes) {
        // The null argument resolves to the SyncParameters.Argument overload, since null cannot
        // bind to a long person guid.
        return sync(context, null, contentTypes);
    }

    public static boolean sync(Context context, SyncParameters.Argument argument, Integer... contentTypes) {
        NetworkController ctrl = NetworkController.getInstance();
        if (ctrl.isConnected()) {
            SyncService.requestContentSync(context, argument, contentTypes);
        } else {
            SessionController sessionCtrl = SessionController.getInstance();
            if (sessionCtrl.hasSession()) {
                toastNoInternet(context);
            }
        }
        return true;
    }

    public static void toastNoInternet(Context context) {
        CareDroidToast.makeText(context, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
    }

    public static void publishFacebookInstall(Context context) {
        String facebookAppId = context.getString(R.string.facebook_app_id);
        // An empty app id resource skips activation, so the Facebook SDK is not called at all.
        if (!TextUtils.isEmpty(facebookAppId)) {
            AppEventsLogger.activateApp(context, facebookAppId);
        }
    }

    public static void startVideoPlaybackIntent(Activity activity, String videoFileUrl) {
        IntentUtils.openUrlOrFile(activity, videoFileUrl);

        // The feature event is tracked once openUrlOrFile returns, without checking what it did.
        Analytics.getInstance().trackFeature("Video", "Played");
    }

    public static int getScreenHeight(final Context context) {
        // Uses the resources' metrics as they are; getRealDisplayMetrics below asks the Display
        // for its real size instead.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reflective handles for Display.getRawWidth and getRawHeight, looked up once on the older-API
     * path and reused by later calls.
     */
    private static Method mRawWidth;
    private static Method mRawHeight;

    @TargetApi(17)
    public static DisplayMetrics getRealDisplayMetrics(final Context context) {

        // Set only when both dimensions differ from the resource metrics, which is read as the
        // display reporting width and height swapped.
        boolean rotated = false;

        // A copy, so the real sizes written below do not replace the resources' own metrics.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(context.getResources().getDisplayMetrics());
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The app-level size is captured before dm is overwritten, to detect a swap and as the
        // fallback when the real size is not positive.
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;

        if (PlatformUtils.hasJellyBeanMR1()) {
            // For JellyBeanMr1, we can simply use getRealMetrics.
            display.getRealMetrics(dm);
            // Example: resources give 1080 wide by 1776 high and real metrics give 1920 wide by
            // 1080 high; both differ, so rotated is true and the end swaps them to 1080 wide by
            // 1920 high.
            rotated = (height != dm.heightPixels) && (width != dm.widthPixels);
        } else {
            try {
                display.getRealMetrics(dm);
                final boolean metricsRotated = (height != dm.heightPixels) && (width != dm.widthPixels);

                // A non-positive dimension from getRealMetrics is reported and sends this path on
                // to the reflection fallback.
                if (dm.heightPixels <= 0 || dm.widthPixels <= 0) {
                    CareDroidBugReport.reportException(new Exception("API version < 17 - getRealMetrics() failed to get decent metrics. Let's try reflection instead."));

                    // Fallback to reflection for Android < 4.2
                    if (mRawWidth == null || mRawHeight == null) {
                        // Lookup runs only while either cached handle is null; a
                        // NoSuchMethodException lands in the catch below and dm keeps what it
                        // held.
                        mRawHeight = Display.class.getMethod("getRawHeight");
                        mRawWidth = Display.class.getMethod("getRawWidth");
                    }

                    final int realHeight = (Integer) mRawHeight.invoke(display);
                    final int realWidth = (Integer) mRawWidth.invoke(display);
                    // A zero raw size is ignored and dm keeps the getRealMetrics values, which the
                    // validity check then replaces with the captured size.
                    if (realHeight != 0 && realWidth != 0) {
                        rotated = (height != realHeight) && (width != realWidth);
                        dm.heightPixels = realHeight;
                        dm.widthPixels = realWidth;
                    } else {
                        CareDroidBugReport.reportException(new Exception("API version < 17 - getRawHeight/getRawWidth with reflection failed to get decent metrics. Let's try reflection instead."));
                    }
                } else {
                    rotated = metricsRotated;
                }

            } catch (Exception e) {
                // Any exception is reported and swallowed, so the method still returns metrics,
                // with the fallback below applied if they are not positive.
                CareDroidBugReport.reportException(e);
            }
        }

        // if by any chance the height and width ended up reversed, swap them back.
        final boolean valid = dm.heightPixels > 0 && dm.widthPixels > 0;
        // If either real dimension is not positive, both fall back to the captured resource size,
        // so the two sources are never mixed.
        final int resultHeight = valid ? dm.heightPixels : height;
        final int resultWidth = valid ? dm.widthPixels : width;
        // The swap comes after the fallback, so a rotated result exchanges whichever pair was
        // chosen.
        dm.heightPixels = rotated ? resultWidth : resultHeight;
        dm.widthPixels = rotated ? resultHeight : resultWidth;

        return dm;
    }

}
