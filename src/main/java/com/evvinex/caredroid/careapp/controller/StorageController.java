/*
 * Process-wide singleton built through getOrCreate and fetched through getInstance, which throws
 * IllegalStateException until it exists. Building it calls sync(false).
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

public class StorageController {

    private static final String TAG = StorageController.class.getSimpleName();

    private static StorageController instance;

    private static Object lock = new Object();

    public synchronized static StorageController getOrCreate(Context context) {
        if (instance == null) {
            instance = new StorageController(context.getApplicationContext());
        }
        return instance;
    }

    public static StorageController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Network controller instance invalid");
        }
        return instance;
    }

    private StorageController(Context context) {
        super();
        sync(false);
    }

    /**
     * Holds both this instance's monitor and the static lock, so concurrent sync calls run one at
     * a time.
     */
    public final synchronized void sync(boolean quick) {
        synchronized (lock) {
            // Currently does nothing
        }
    }
}
