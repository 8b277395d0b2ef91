/*
 * Signs the user out on a background worker thread by sending a command intent to this service.
 * requestUnauthentication sets command 1, and onHandleIntent calls SessionApi.signOut for it; if
 * that throws, the failure is passed to SessionController and to the app's sync exception handler.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.api.SessionApi;

public class UnauthenticationService extends IntentService {

    private static final String logTag = UnauthenticationService.class.getSimpleName();
    private static final String commandExtra = Authorities.extraName("command");

    /**
     * Default constructor required by {@link android.app.IntentService}.
     */
    public UnauthenticationService() {
        super(logTag);
    }

    public static void requestUnauthentication(Context context) {
        Intent intent = new Intent(context, UnauthenticationService.class);
        // Command 1 is the only value the handler acts on.
        intent.putExtra(commandExtra, 1);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields -1, which falls to the default branch and does nothing.
        int command = intent.getIntExtra(commandExtra, -1);
        switch (command) {
            case 1:
                try {
                    SessionApi.signOut(this);
                } catch (Exception e) {
                    // Reports the failed logout to session listeners before the exception goes to
                    // the shared sync exception handler.
                    SessionController.getInstance().failLogout(new CareDroidException(e));
                    CareAppException.handleSyncException(getApplicationContext(), logTag, "Problem while executing unauthenticate command", e, null);
                }
                break;
            default:
                break;
        }
    }
}
