/*
 * Background task that trims a disk cache to its size limit and rebuilds its journal when
 * required. It holds the cache's lock throughout.
 */
package com.evvinex.caredroid.careapp.utils;

import java.io.IOException;
import java.util.concurrent.Callable;

/**  diskcache 内部类 */
class DiskLruCacheCleanupCallable implements Callable<Void> {
    private DiskLruCache cache ;

    DiskLruCacheCleanupCallable(DiskLruCache cache) {
        this.cache = cache;
    }

    @Override
    public Void call() throws IOException {
        synchronized (cache) {
            // No work is done while the journal writer is null.
            if (cache.journalWriter == null) {
                return null;
            }
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                DiskLruCache.access$5800(cache,0);
            }
            return null;
        }
    }
}
