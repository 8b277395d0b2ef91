/*
 * Builds and fires Android intents for launching app activities, viewing web pages or local files,
 * dialling and opening a store listing. The builder methods only return intents, while
 * openUrlOrFile and openWebUrl start activities themselves and handle failure in the app.
 * openUrlOrFile shows a toast, and openWebUrl falls back to the in-app web view module when
 * canResolveIntent finds no handler.
 */
package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;

import java.io.File;
import java.net.URLConnection;

public final class IntentUtils {
    private static final String TAG = IntentUtils.class.getCanonicalName();
    /**
     * Boolean extra set by newLaunchIntent; its key is derived from this class's canonical name.
     */
    public static final String EXTRA_FIRST_LAUNCH = Authorities.keyName(TAG, "firstLaunch");

    private IntentUtils() {
    }

    @NonNull
    public static Intent newLaunchIntent(Context context, Class<? extends Activity> cls) {
        return newLaunchIntent(context, cls, false);
    }

    @NonNull
    public static Intent newLaunchIntent(Context context, Class<? extends Activity> cls, boolean isFistLaunch) {
        Intent intent = new Intent(context, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP finishes activities above an existing cls instance, and NEW_TASK lets a
        // non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FIRST_LAUNCH, isFistLaunch);
        return intent;
    }

    @NonNull
    public static Intent newMainIntent(final Context context, final Class<? extends Activity> cls) {
        final Intent intent = new Intent(context, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    public static void openUrlOrFile(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // The prefix test also matches https; anything else is taken as a local file path.
            if (url.startsWith("http")) {
                uri = Uri.parse(url);
            } else {
                File file = new File(url);
                try {
                    uri = PlatformUtils.getShareUri(activity, file);
                } catch (IllegalArgumentException ex) {
                    // No share uri for this file, fall back to a plain file uri
                    uri = Uri.fromFile(file);
                }
            }

            // The MIME type is guessed from the string's extension alone, and an unrecognised
            // extension gives a null type.
            intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app able to view the data, ends in a toast rather than a
            // crash.
            CareDroidToast.showTextResource(activity, R.string.error_video_intent_failed_to_start, CareDroidToast.Style.INFO);
        }
    }

    public static boolean canResolveIntent(@Nullable final Context context, final Intent intent) {
        if (context == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        // With flags 0 the lookup is not limited to activities with the default category; a null
        // result means none matched.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

        return resolveInfo != null;
    }

    public static void openWebUrl(Context context, String url) {
        // Strings that fail the web URL pattern are ignored without any feedback.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else if (context instanceof BaseActivity) {
                Uri moduleUri = ModuleUri.performActionView("contextual_open")
                         .withParcelableArgument(uri, WebViewFragment.KEY_URL)
                        .forEveryone()
                        .on("web_view")
                         .build();
                ((BaseActivity)context).onModuleActionAsked(
                        moduleUri);
            }
        }
    }

    public static Intent newViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    public static Intent newDialIntent(String phone) {
        // A view intent on a tel: URI shows the number in the dialer rather than calling it.
        return newViewIntent(Uri.parse("tel:" + PhoneNumberCompatUtils.toDialableNumber(phone)));
    }

    @NonNull
    public static Intent newMarketIntent(Context context, String packageName) {
        // The store URI comes from a string resource formatted with the package name as its
        // argument.
        Uri uri = Uri.parse(context.getString(R.string.link_market_base_app_uri, packageName));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }
}
