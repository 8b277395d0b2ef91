// Stand-in for the Elleno app store tracking SDK (not served by any registry): the numbered
// event slots the app binds its events to. No tracking is sent from here.
package com.elleno.asotracking;

public final class EllenoTrackingManager {
    private EllenoTrackingManager() {
    }

    public enum RegistrationEvent {
        EVENT1
    }

    public enum PurchaseEvent {
        EVENT1, EVENT2, EVENT3, EVENT4, EVENT5
    }
}
