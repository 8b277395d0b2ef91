/*
 * Bus event created only through withResult, since its constructor is private; it holds no fields,
 * so subscribers match it by type alone.
 */
package com.evvinex.caredroid.careapp.events.placesapi;

import com.google.android.gms.common.ConnectionResult;
import com.squareup.otto.Produce;

public class FailedConnection {

    private FailedConnection(ConnectionResult connectionResult) {

    }

    @Produce
    public static FailedConnection withResult(ConnectionResult connectionResult) {
        return new FailedConnection(connectionResult);
    }
}
