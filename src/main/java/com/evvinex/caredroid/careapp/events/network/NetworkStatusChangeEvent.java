package com.evvinex.caredroid.careapp.events.network;

import com.squareup.otto.Produce;

/**
 * Event triggered when network state change.
 */
public class NetworkStatusChangeEvent {

    /**
     * A public, mutable field that listeners can change after the event is posted.
     */
    public boolean connected; // Is connected to network

    private NetworkStatusChangeEvent(boolean connected) {
        this.connected = connected;
    }

    @Produce
    public static NetworkStatusChangeEvent build(boolean connected) {
        return new NetworkStatusChangeEvent(connected);
    }

}
