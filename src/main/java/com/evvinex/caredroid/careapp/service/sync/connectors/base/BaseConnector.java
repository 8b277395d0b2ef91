/*
 * Base for sync connectors: it holds an enabled flag fixed at construction and a default
 * getDependencies that returns null.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import com.evvinex.caredroid.careapp.service.sync.SyncConnector;

/**
 * Basic {@link SyncConnector} implementation extended by the connectors.
 */
public abstract class BaseConnector implements SyncConnector {

    // ------------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------------

    public static boolean TRUE_FLAG = true;
    public static boolean FALSE_FLAG = false;

    /**
     * Whether this connector is enabled or not
     */
    private boolean enabled;

    // ------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------

    protected BaseConnector(final boolean enabled) {
        this.enabled = enabled;
    }

    // ------------------------------------------------------------------------------------------
    // ACCESSORS
    // ------------------------------------------------------------------------------------------

    public final boolean isEnabled() {
        // Compares against the mutable public static TRUE_FLAG, so reassigning that flag anywhere
        // changes what every connector reports.
        return enabled == TRUE_FLAG;
    }

    public String[] getDependencies() {
        // The default is null rather than an empty array, so callers must handle null when a
        // subclass does not override this.
        return null;
    }

}
