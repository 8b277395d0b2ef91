/*
 * Keeps a process-wide singleton that maps cache names to FileCache instances and creates each
 * cache on its first request. getInstance must run before getRequiredInstance, which throws
 * otherwise; map access is serialized on LOCK.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Controller keeping one file-backed cache per name
 *
 */
public class FileCacheController {

    private static FileCacheController instance = null;
    private final HashMap<String, FileCache> caches = new HashMap<String, FileCache>();
    private static final Object LOCK = new Object();

    private FileCacheController() {}

    public static synchronized FileCacheController getInstance(Context context) {

        if (FileCacheController.instance == null) {
            context = context.getApplicationContext();
            FileCacheController.instance = new FileCacheController();
        }
        return FileCacheController.instance;
    }

    public static FileCacheController getRequiredInstance() {

        synchronized (FileCacheController.LOCK) {
            // Ensure controller instance is valid: requires getInstance(Context) to have been called
            if (FileCacheController.instance == null)
                throw new IllegalStateException("File cache controller instance invalid");
            return FileCacheController.instance;
        }
    }

    public final FileCache getCache(FileCache.FileCacheParams params) {

        synchronized (FileCacheController.LOCK) {
            String key = params.getName();
            // When a cache already exists for this name, the passed params are ignored and the
            // existing cache, with its original directory and size, is returned.
            if (!this.caches.containsKey(key)) {
                this.caches.put(key, new FileCache(params));
            }
            return this.caches.get(params.getName());
        }
    }

    /**
     * Returns null for a name never passed to getCache.
     */
    public final FileCache getCacheByName(String name) {
        synchronized (FileCacheController.LOCK) {
            return this.caches.get(name);
        }
    }
}
