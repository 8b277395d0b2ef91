/*
 * Bound service that exposes the Authenticator to the Android account framework. onCreate builds
 * one Authenticator per service instance, and onBind returns that authenticator's binder for every
 * bind request.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service
{
    private static final String TAG = AuthenticationService.class.getSimpleName();

    private Authenticator mAuthenticator;

    @Override
    public void onCreate()
    {
        if (Log.isLoggable("CZAccount", Log.DEBUG))
            Log.d(TAG, "AppCo Authentication service started.");
        // Created in onCreate, which runs before any onBind, so the binder is ready when the
        // framework binds.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy()
    {
        if (Log.isLoggable("CZAccount", Log.DEBUG))
            Log.d(TAG, "AppCo Authentication service stopped.");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        IBinder ret = null;
        if (Log.isLoggable(TAG, Log.VERBOSE))
            new StringBuilder("getBinder()...  returning the AccountAuthenticator binder for intent ").append(intent);

        ret = mAuthenticator.getIBinder();
        return ret;
    }

}
