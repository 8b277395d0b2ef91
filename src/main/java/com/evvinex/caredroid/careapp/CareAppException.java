/*
 * Defines the app's exception type and routes sync failures by their kind. handleSyncException
 * logs the message first. For the three session-related types it then cancels the running sync and
 * passes the error to the session controller. Other failures only change counters in the
 * SyncResult stats, or nothing at all. Exceptions outside the CareDroidException hierarchy are
 * also sent to the bug reporter, while those inside it never are.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.service.sync.SyncService;

import java.io.IOException;

/**
 * Exception used by CareApp.
 */
public class CareAppException extends CareDroidException {

    private static final long serialVersionUID = -2115936510780579294L;

    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public CareAppException(final String detailMessage) {
        super(detailMessage);
    }

    public CareAppException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

    // ------------------------------------------------------------------------
    // HANDLER
    // ------------------------------------------------------------------------

    /**
     * Simple helper to quickly check if a CareException is null
     * @param exception
     *         The exception to check
     * @return true if <b>exception</b> is null, false otherwise
     */
    public static boolean isNull(final CareDroidException exception) {
        return exception == null;
    }

    /**
     * Logs a sync error, updates the sync stats and cancels the sync on authentication errors.
     * Exceptions that are not {@link CareDroidException} are reported.
     */
    public static void handleSyncException(final Context context,
                                           final String tag,
                                           final String message,
                                           final Exception exception,
                                           final SyncResult result) {
        // Logging comes before any classification, so every path, including unrecognised
        // exceptions, leaves an error line.
        Log.e(tag, message);
        if (exception instanceof CareDroidException) {
            final CareDroidException e = (CareDroidException) exception;
            // Unauthorized is the only branch that also increments numAuthExceptions; Forbidden
            // and NotAcceptable cancel the sync but record no stat.
            if (e instanceof UnauthorizedException) {
                SyncService.cancelSync(context);
                SessionController.getInstance().handleUnauthorized(e);
                // Every counter update is guarded, so callers may pass a null result and only the
                // stats are skipped.
                if (result != null) {
                    result.stats.numAuthExceptions++;
                }
            } else if (e instanceof ForbiddenException) {
                SyncService.cancelSync(context);
                SessionController.getInstance().handleForbidden(e);
            } else if (e instanceof NotAcceptableException) {
                SyncService.cancelSync(context);
                SessionController.getInstance().handleNotAcceptable(e);
            } else if (e instanceof HandlerException) {
                if (result != null) {
                    result.stats.numParseExceptions++;
                }
            }
        } else {
            // InterruptedException is counted with I/O failures, so an interrupted sync shows up
            // in numIoExceptions.
            if (exception instanceof InterruptedException) {
                if (result != null) {
                    result.stats.numIoExceptions++;
                }
            } else if (exception instanceof IOException) {
                if (result != null) {
                    result.stats.numIoExceptions++;
                }
            }
            // Runs for every non-CareDroidException after any counter update; e.g. a
            // NullPointerException is logged, counts nothing, and is reported.
            CareDroidBugReport.reportWithException(tag, message, exception);
        }
    }


    // ------------------------------------------------------------------------
    // OVERRIDE EXCEPTION
    // ------------------------------------------------------------------------

    @Override
    public String toString() {
        // Appends the cause after a colon; e.g. message "Sync failed" with cause
        // IOException("timeout") gives "Sync failed: java.io.IOException: timeout".
        final Throwable cause = getCause();
        return cause == null ?
               getLocalizedMessage() :
               getLocalizedMessage() + ": " + cause;
    }
}
