/*
 * Stores entries on disk through DiskLruCache, each entry holding two strings and one byte stream
 * under an MD5-hashed key. The constructor opens the cache at once. get and editEntry wait on the
 * shared LOCK until initDiskCache clears initializing and calls notifyAll. Writers get an
 * EditEntry, write to its stream and call commit. Readers get a ReadEntry from get and must close
 * it to release the snapshot. init registers a default cache through FileCacheController, whose
 * instance must already exist.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

import org.apache.commons.io.IOUtils;

/**
 * File-backed cache built on a DiskLruCache.
 */
public class FileCache {

    private static final String TAG = FileCache.class.getSimpleName();

    /**
     * Null when opening failed or during clearCache; every access method checks it for null and
     * for isClosed before use.
     */
    private DiskLruCache diskCache = null;
    /**
     * Starts true so callers of get and editEntry wait until the constructor's initDiskCache has
     * run; initDiskCache clears it whether or not the open succeeded.
     */
    private boolean initializing = true;
    private FileCacheParams params = null;
    /**
     * Static, so all FileCache instances share one monitor and their operations serialize against
     * each other, not only within one cache.
     */
    private static final Object LOCK = new Object();

    private static FileCacheParams defaultParams = null;

    /*
     * Initialization
     */
    public static class FileCacheParams {

        private String name = null;
        /**
         * 100 * 1024 * 1024 = 104857600 bytes; passed to DiskLruCache as its size bound and also
         * used as the free-space threshold for opening.
         */
        private int maxSize = 100 * 1024 * 1024;  // 100Mb cache size
        private File dir = null;

        public FileCacheParams(Context context, String name) {

            this.name = name;

            // When getFilesDir returns null, dir stays null and initDiskCache logs and returns
            // false instead of opening. For name "img" the path becomes <filesDir>/files/img.
            File directory = context.getFilesDir();
            if (directory != null)
                directory = new File(new File(directory.getPath(), "files"), name);

            this.dir = directory;
        }

        public final String getName() {
            return this.name;
        }

        public final int getMaxSize() {
            return maxSize;
        }

        public final File getDir() {
            return dir;
        }
    }

    public FileCache(FileCacheParams params) {
        this.params = params;
        initDiskCache();
    }

    /**
     * Requires FileCacheController.getInstance(Context) to have run earlier, otherwise
     * getRequiredInstance throws IllegalStateException. A second call with the same tag replaces
     * defaultParams, but the controller keeps the cache already stored under that name.
     */
    public static void init(Context context, String tag) {

        defaultParams = new FileCacheParams(context, tag);
        FileCacheController.getRequiredInstance().getCache(defaultParams);
    }

    public static FileCacheParams getDefaultParams() {
        return defaultParams;
    }

    /*
     * Data access
     */

    private boolean initDiskCache() {

        boolean result = true;

        synchronized (LOCK) {
            // Reopening is skipped while an open cache exists, so a repeat call only resets
            // initializing and wakes waiters.
            if (diskCache == null || diskCache.isClosed()) {
                final File diskCacheDir = params.getDir();
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        if (!diskCacheDir.mkdirs()) {
                            Log.e(TAG, "initDiskCache - unable to create cache directory");
                            result = false;
                        }
                    }
                    // The cache is opened only when this value is strictly larger than maxSize;
                    // with the default, at least 104857601 bytes must be reported.
                    long diskSpaceLeft = PlatformUtils.getUsableSpace(diskCacheDir);
                    if (diskSpaceLeft > params.getMaxSize()) {
                        try {
                            // App version 1 and three values per entry: index 0 and 1 hold the two
                            // strings, and index 2 holds the stream written by EditEntry and read
                            // by ReadEntry.
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 3, params.getMaxSize());
                            if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                                Log.d(TAG, "initDiskCache - OK");
                            }
                        }
                        catch (final IOException e) {
                            Log.e(TAG, "initDiskCache - " + e);
                            result = false;
                        }
                    }
                    else {
                        Log.e(TAG, "initDiskCache - not enough disk space left to initialize the cache");
                        result = false;
                    }
                }
                else {
                    Log.e(TAG, "initDiskCache - diskCacheDir is null");
                    result = false;
                }
            }
            // Set and notified in every branch, failures included, so waiting callers do not block
            // forever; after a failure they see diskCache null and return null.
            initializing = false;
            LOCK.notifyAll();
        }

        return result;
    }

    public class EditEntry implements Closeable {

        private final String TAG = EditEntry.class.getSimpleName();
        private DiskLruCache.Editor editor = null;
        private OutputStream outputStream = null;

        /**
         * Writes both strings immediately and opens the stream for value 2; an IOException here
         * propagates to editEntry, which logs it and returns null.
         */
        private EditEntry(String firstValue, String secondValue, DiskLruCache.Editor editor) throws IOException {

            this.editor = editor;
            this.editor.set(0, firstValue);
            this.editor.set(1, secondValue);
            this.outputStream = this.editor.newOutputStream(2);
        }

        public final OutputStream getOutputStream() {
            return outputStream;
        }

        /**
         * Flushes and closes the stream before committing, so all written bytes reach the value
         * file; after a successful commit, close leaves the entry in place.
         */
        public final void commit() {
            if (this.editor != null) {
                try {
                    if (this.outputStream != null) {
                        this.outputStream.flush();
                        IOUtils.closeQuietly(this.outputStream);
                    }
                    this.editor.commit();
                }
                catch (IOException e) {
                    Log.e(TAG, "commit - " + e);
                }
            }
        }

        /**
         * Meant for try-with-resources after commit: abortUnlessCommitted discards a partial edit
         * when commit was skipped or failed, releasing the key for later edits.
         */
        @Override
        public void close() {
            IOUtils.closeQuietly(this.outputStream);
            if (this.editor != null) {
                this.editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * Returns null when the cache is not open, when hashing or editing throws, or when
     * DiskLruCache.edit returns null because another edit of the same key is in progress.
     */
    public final EditEntry editEntry(String key, String firstValue, String secondValue) {

        EditEntry result = null;

        synchronized (LOCK) {
            // Wait while disk cache is initialized
            while (initializing) {
                try {
                    // An interrupt is only logged, and the loop resumes waiting until initializing
                    // is false.
                    LOCK.wait();
                }
                catch (InterruptedException ex) {
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "editEntry - " + ex.getMessage());
                    }
                }
            }
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // The raw key is hashed here, in get and in delete alike, so callers pass the
                    // same unhashed key to all three.
                    key = StringExt.md5(key);
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        result = new EditEntry(firstValue, secondValue, editor);
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "editEntry - " + e);
                }
            }
            else if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                Log.d(TAG, "editEntry - FAILED: disk cache not initialized");
            }
        }

        return result;
    }

    public class ReadEntry implements Closeable {

        private final String TAG = ReadEntry.class.getSimpleName();
        private DiskLruCache.Snapshot snapshot = null;
        private String secondValue = null;
        private String firstValue = null;

        /**
         * Both strings are read eagerly from the snapshot; a failed read leaves that value null
         * instead of failing the whole entry.
         */
        private ReadEntry(DiskLruCache.Snapshot snapshot) {

            this.snapshot = snapshot;
            this.firstValue = this.readValue(0);
            this.secondValue = this.readValue(1);
        }

        private String readValue(int valueIndex) {
            try {
                if (snapshot != null) {
                    return snapshot.getString(valueIndex);
                }
            }
            catch (IOException e) {
                Log.e(TAG, "getValue - " + e);
            }
            return null;
        }

        public final String getFirstValue() {
            return this.firstValue;
        }

        public final String getSecondValue() {
            return this.secondValue;
        }

        /**
         * The stream belongs to the snapshot and stops being usable once close is called.
         */
        public final InputStream getStream() {
            return snapshot != null ? snapshot.getInputStream(2) : null;
        }

        @Override
        public void close() {
            if (this.snapshot != null) {
                this.snapshot.close();
            }
        }
    }

    /**
     * Returns null on a miss, on IOException or when the cache is not open. A non-null entry holds
     * an open snapshot that the caller must close.
     */
    public final ReadEntry get(String key) {

        ReadEntry result = null;

        synchronized (LOCK) {
            // Wait while disk cache is initialized
            while (initializing) {
                try {
                    LOCK.wait();
                }
                catch (InterruptedException ex) {
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "get - " + ex.getMessage());
                    }
                }
            }
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    key = StringExt.md5(key);
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                            Log.d(TAG, "get - OK: not found in cache");
                        }
                        // Returning from inside the synchronized block releases LOCK as usual.
                        return null;
                    }
                    File file = new File(diskCache.getDirectory().getPath(), key + "." + 2);
                    String filePath = file.getPath();
                    result = new ReadEntry(snapshot);
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "get - OK: found in cache");
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "get - " + e);
                }
            }
            else if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                Log.d(TAG, "get - FAILED: disk cache not initialized");
            }
        }

        return result;
    }

    /**
     * Unlike get and editEntry, this does not wait on initializing; it does nothing while
     * diskCache is null or closed.
     */
    public final void delete(String key) {

        synchronized (LOCK) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    key = StringExt.md5(key);
                    diskCache.remove(key);
                }
                catch (IOException e) {
                    Log.e(TAG, "delete - " + e);
                }
            }
        }
    }

    public final void flush() {

        synchronized (LOCK) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.flush();
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "flush - OK");
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    /**
     * Deletes every entry through DiskLruCache.delete, then reopens a fresh cache in the same
     * directory; initDiskCache then clears initializing and notifies waiters. LOCK is held
     * throughout, so no other cache call runs in between.
     */
    public final void clearCache() {

        synchronized (LOCK) {
            if (diskCache != null && !diskCache.isClosed()) {
                // Other callers wait until the cache is initialized again
                initializing = true;
                try {
                    diskCache.delete();
                    if (Log.isLoggable("CZFileCache", Log.DEBUG)) {
                        Log.d(TAG, "clearCache - OK");
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                diskCache = null;
                initDiskCache();
            }
        }
    }
}
