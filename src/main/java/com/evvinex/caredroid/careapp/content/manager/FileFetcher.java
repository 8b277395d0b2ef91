/*
 * Downloads an upload's file over HTTP into a disk cache on a background thread, then delivers a
 * cache read entry to onFetchComplete on the main thread. A cached copy is revalidated by sending
 * its stored ETag. A 304 reply keeps the cached entry, while a success reply rewrites it and
 * publishes percentage progress. The status field records why a fetch ended and is read afterward
 * through getFetchStatus. Uploads with a local file path skip the network and deliver no entry.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * A component that fetches a file from the network and adds it to the local disk cache,
 * revalidating an already cached copy with its ETag.
 * <p/>
 * Convenience methods are also provided to check if a file is in the disk cache and to remove it from cache.
 * <p/>
 * The caller is responsible for closing the entry passed to {@link #onFetchComplete(FileCache.ReadEntry)}.
 */
public class FileFetcher extends AsyncTaskCompat<Upload, Integer, FileCache.ReadEntry> {

    private static final String TAG = FileFetcher.class.getSimpleName();

    /**
     * Only its application context is used, to read the session; if it has been collected, the
     * fetch ends with STATUS_ERROR.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Written on the background thread and read by subclasses in onFetchComplete after the task
     * finishes.
     */
    private int status;

    @Override
    protected void onPostExecute(FileCache.ReadEntry readEntry) {
        onFetchComplete(readEntry);
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        onProgress(values);
    }

    @Override
    protected final FileCache.ReadEntry doInBackground(Upload[] objects) {
        return fetch(objects);
    }

    public static final int STATUS_OK = 0;

    public static final int STATUS_NO_NETWORK = 1;

    public static final int STATUS_SERVER_UNAVAILABLE = 2;

    public static final int STATUS_ERROR = 3;

    public static final int STATUS_STREAM_NOT_FOUND = 4;

    private FileCache cache;

    public FileFetcher(Activity activity, FileCache fileCache) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.cache = fileCache;
        this.status = STATUS_OK;
    }

    /**
     * Subclass hook on the main thread; values[0] is the percentage published by fetch.
     */
    protected void onProgress(Integer... values) {
        // Nothing by default
    }

    protected void onFetchComplete(FileCache.ReadEntry readEntry) {
        // Nothing by default
    }

    /**
     * Opens an entry only to test it and closes it again.
     */
    public static boolean isCached(Upload dataItem, FileCache cache) {
        boolean isCached = true;

        String cacheKey = getCacheKey(dataItem);
        FileCache.ReadEntry entry = cache.get(cacheKey);
        if (entry == null) {
            isCached = false;
        } else {
            IOUtils.closeQuietly(entry);
        }

        return isCached;
    }

    public static boolean removeFromCache(Upload dataItem, FileCache cache) {
        // Returns true only when an entry existed; a missing entry leaves the cache untouched.
        boolean removed = false;
        String cacheKey = getCacheKey(dataItem);
        FileCache.ReadEntry entry = cache.get(cacheKey);
        if (entry != null) {
            // The read entry is closed before delete is called on its key.
            IOUtils.closeQuietly(entry);
            cache.delete(cacheKey);
            removed = true;
        }

        return removed;
    }

    private static String getCacheKey(Upload dataItem) {
        // The key is the person id followed by the upload id as text; for example, person "p1" and
        // upload "42" give "p142".
        return dataItem.getPersonId() + dataItem.getId();
    }

    public final int getFetchStatus() {
        return status;
    }

    private FileCache.ReadEntry fetch(Upload... uploads) {
        FileCache.ReadEntry entry = null;

        Upload upload = uploads[0];
        String cacheKey = getCacheKey(upload);
        InputStream in = null;
        OutputStream out = null;
        Response response = null;
        FileCache.EditEntry editEntry = null;
        // If the activity was already collected, the task ends with an error status.
        Activity activity = activityRef.get();
        if (activity == null) {
            status = STATUS_ERROR;
            return entry;
        }
        Session session = AccountServiceHelper.getSession(activity.getApplicationContext());

        if (!TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
            // A local file needs no fetch
            return entry;
        }

        // A cached copy found here is returned on the early exits below; with no network, for
        // example, the stale copy is still delivered with STATUS_NO_NETWORK.
        entry = cache.get(cacheKey);
        if (entry != null) {
            upload.getUploadFileName();
        }

        try {
            status = STATUS_OK;

            if (!NetworkController.getInstance().isConnected()) {
                status = STATUS_NO_NETWORK;
                return entry;
            }

            if (TextUtils.isEmpty(upload.getId())) {
                status = STATUS_STREAM_NOT_FOUND;
                return entry;
            }

            if (entry == null) {
                // Progress is published up front only for a first download, so revalidating a
                // cached copy shows nothing until a new body streams in.
                publishProgress(0);
            }

            String downloadUrl = new UploadApi().getDownloadUrl(session, upload);
            // A cancelled fetch returns null; the finally block also closes any cached entry still
            // held.
            if (isCancelled()) {
                return null;
            }

            Request.Builder requestBuilder = new Request.Builder().get().url(downloadUrl);
            if (entry != null) {
                // Sends the entry's second value as the ETag so the server can answer 304 when the
                // file is unchanged.
                requestBuilder.addHeader("If-None-Match", entry.getSecondValue());
            }
            Request request = requestBuilder.build();
            HttpExecutor executor = HttpExecutor.requireInstance();
            response = executor.newClient().newCall(request).execute();
            int code = response.code();
            if (isCancelled()) {
                return null;
            }

            if (response.isSuccessful()) {
                // A fresh body replaces the cached copy, so the old read entry is closed before
                // the cache entry is rewritten.
                if (entry != null) {
                    entry.close();
                    entry = null;
                }

                ResponseBody responseBody = response.body();
                long totalLengthRead = 0L;
                final long totalLength = responseBody.contentLength();
                int bytesRead;
                byte[] buffer = new byte[8 * 1024];

                in = responseBody.byteStream();
                final String contentType = response.header("Content-Type");
                final String etag = response.header("etag");
                // The response's content type and ETag are stored with the body.
                editEntry = cache.editEntry(cacheKey, contentType, etag);
                out = editEntry.getOutputStream();

                while ((bytesRead = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, bytesRead);
                    totalLengthRead += bytesRead;
                    // Percentage of bytes read so far; for example, 4096 of 16384 bytes publishes
                    // 25.
                    publishProgress((int)(totalLengthRead * 100 / totalLength));
                }

                // The new entry is committed and flushed before being read back as the returned
                // entry.
                editEntry.commit();
                cache.flush();

                entry = cache.get(cacheKey);
                if (entry != null) {
                    upload.getUploadFileName();
                }
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // ETag unchanged, the cached entry is returned
            } else {
                // Any other non-success code, such as 404 or 500, is reported as the server being
                // unavailable, and a cached entry, if any, is still returned.
                status = STATUS_SERVER_UNAVAILABLE;
            }
        } catch (Exception e) {
            // Connectivity is checked again so that an exception caused by losing the network is
            // reported as STATUS_NO_NETWORK rather than a general error.
            if (!NetworkController.getInstance().isConnected()) {
                status = STATUS_NO_NETWORK;
            } else {
                status = STATUS_ERROR;
            }
            Log.e(TAG, "doInBackground - " + e);
        } finally {
            IOUtils.closeQuietly(response);
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);

            // A cancelled fetch delivers no entry, so one still held is closed here.
            if (isCancelled()) {
                IOUtils.closeQuietly(entry);
                entry = null;
            }

            if (editEntry != null) {
                IOUtils.closeQuietly(editEntry);
            }
        }

        return entry;
    }
}
