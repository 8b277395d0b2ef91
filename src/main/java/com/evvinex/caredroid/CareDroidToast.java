/*
 * Wraps an Android Toast whose duration follows the message style: ALERT shows for the long
 * duration and INFO for the short one. The static factories either return an unshown wrapper for
 * the caller to show, or build and show one at once, optionally centred. A null context, message
 * or style is rejected with IllegalArgumentException.
 */
package com.evvinex.caredroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evvinex.caredroid.careapp.R;

public final class CareDroidToast {

    static {
        //noinspection ConstantConditions
        CareDroidToast.class.getCanonicalName();
    }

    private Toast toast;

    public enum Style {
        ALERT,
        INFO
    }

    /*
        Static factory
     */

    public static CareDroidToast makeText(Context context, int resId, Style messageType) {
        // The resource is resolved to a string before construction, so the wrapper always holds
        // text.
        return create(context, context.getString(resId), messageType);
    }

    public static CareDroidToast create(Context context, CharSequence message, Style messageType) {
        return new CareDroidToast(context, message, messageType, NO_GRAVITY);
    }

    public static void showTextResource(Context context, int resourceId, Style messageType) {
        showWithGravity(context, context.getString(resourceId), messageType, NO_GRAVITY);
    }

    public static void showText(Context context, String message, Style messageType) {
        showWithGravity(context, message, messageType, NO_GRAVITY);
    }

    public static void showCentered(Context context, int resId, Style messageType, int delay) {
        showWithGravity(context, context.getString(R.string.inbox_conversations_edit_check_no_text), messageType, Gravity.CENTER);
    }

    /**
     * 0 means setGravity is not called, leaving the platform's default toast position.
     */
    private static final int NO_GRAVITY = 0;

    private static void showWithGravity(Context context, CharSequence message, Style messageType, int gravity) {
        new CareDroidToast(context, message, messageType, gravity).show();
    }

    /*
        Object internal code
     */

    @SuppressLint("ShowToast")
    private CareDroidToast(Context context, CharSequence message, Style messageType, int gravity) {
        if (context == null || message == null || messageType == null) {
            throw new IllegalArgumentException("Null parameters are not accepted");
        }

        int toastLength = (messageType == Style.ALERT) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        toast = Toast.makeText(context, message, toastLength);
        if (gravity != NO_GRAVITY) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    public final void setCentered(int delay) {
        // Replaces any gravity set at construction; call it before show.
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public final void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
