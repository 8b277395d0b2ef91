// Stand-in for the Microblink scanning SDK (not served by any registry): the SDK's log, with "{}" placeholders filled by the arguments in order.
package com.microblink.util;

import android.content.Context;

public final class Log {
    private static final String TAG = "Microblink";

    private Log() {
    }

    public static void setApplicationContext(Context context) {
    }

    private static String format(Object source, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (source != null) {
            sb.append('[').append(source.getClass().getSimpleName()).append("] ");
        }
        int from = 0;
        int arg = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(arg < args.length ? String.valueOf(args[arg++]) : "{}");
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }

    public static void d(Object source, String message, Object... args) {
        android.util.Log.d(TAG, format(source, message, args));
    }

    public static void i(Object source, String message, Object... args) {
        android.util.Log.i(TAG, format(source, message, args));
    }

    public static void w(Object source, String message, Object... args) {
        android.util.Log.w(TAG, format(source, message, args));
    }

    public static void e(Object source, String message, Object... args) {
        android.util.Log.e(TAG, format(source, message, args));
    }

    public static void e(Object source, Throwable throwable, String message, Object... args) {
        android.util.Log.e(TAG, format(source, message, args), throwable);
    }
}
