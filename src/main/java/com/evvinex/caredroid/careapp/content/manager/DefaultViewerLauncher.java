/*
 * Copies a downloaded or local file stream into the app's download cache directory on a background
 * thread, then asks the system to open the copy in whatever app handles its MIME type. The stream
 * arrives as the single execute parameter, either a cache read entry or a plain input stream, and
 * saveToFile closes it either way. errorCode carries the outcome from the background step to
 * onPostExecute. There, a non-null file with an OK code launches the viewer, and anything else
 * shows a copy-error toast.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

class DefaultViewerLauncher extends AsyncTaskCompat<Object, Void, File> {

    private String fileName;

    private String mimeType;

    /**
     * Value written to errorCode on a failure; only its difference from STATUS_OK is ever checked.
     */
    private int failureCode = 1;

    /**
     * Set in the background by saveToFile and read on the main thread in onPostExecute.
     */
    private int errorCode = FileFetcher.STATUS_OK;

    private DownloadManager manager;

    DefaultViewerLauncher(DownloadManager manager, String fileName, String mimeType) {
        this.manager = manager;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    protected final File doInBackground(Object[] params) {
        return saveToFile(params);
    }

    @Override
    protected final void onPostExecute(File result) {
        // The manager holds the activity weakly; if it has been collected, no intent or toast is
        // shown.
        BaseActivity baseActivity = manager.activityRef.get();
        if (baseActivity != null) {
            if (result != null && errorCode == FileFetcher.STATUS_OK) {
                try {
                    // A share URI plus the read-grant flag below lets the receiving app read a
                    // file that lives in this app's private cache.
                    Uri tempUri = PlatformUtils.getShareUri(baseActivity, result.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(tempUri, mimeType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    baseActivity.startActivity(intent);
                } catch (Exception e) {
                    CareDroidToast.makeText(baseActivity, R.string.module_upload_viewer_open_failed, CareDroidToast.Style.ALERT).show();
                }
            } else {
                CareDroidToast.makeText(baseActivity, R.string.module_upload_viewer_file_copy_error, CareDroidToast.Style.ALERT).show();
            }
        }
    }

    private File saveToFile(Object... params) {
        File dataFile = null;
        File destination = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        FileCache.ReadEntry entry = null;

        // params[0] is either a FileCache.ReadEntry, whose stream is read and which is closed in
        // finally, or an InputStream passed in directly.
        Object dataObject = params[0];
        if (dataObject instanceof FileCache.ReadEntry) {
            entry = (FileCache.ReadEntry)dataObject;
            inputStream = entry.getStream();
        } else {
            inputStream = (InputStream)dataObject;
        }

        try {
            errorCode = FileFetcher.STATUS_OK;

            BaseActivity baseActivity = manager.activityRef.get();
            if (baseActivity != null) {

                File cache = DownloadManager.getDownloadDir(baseActivity);
                // The destination is named after the upload file name, so two uploads with the
                // same name share one destination.
                destination = new File(cache, fileName);

                // Rejects a name whose canonical path resolves outside the download directory,
                // such as "../x", so nothing is written there.
                if (!isInsideDirectory(cache, destination)) {
                    destination = null;
                    errorCode = failureCode;
                } else if (!destination.exists()) {
                    // Copy the stream into the download directory
                    if (cache.mkdirs() || cache.isDirectory()) {
                        fileOutputStream = new FileOutputStream(destination);
                        IOUtils.copy(inputStream, fileOutputStream);
                    } else {
                        errorCode = failureCode;
                    }
                }

                // A destination that already exists is reused without reading the stream, so an
                // earlier copy with the same name is opened as is.
                if (errorCode == FileFetcher.STATUS_OK) {
                    dataFile = destination;
                }
            }

        } catch (IOException e) {
            errorCode = failureCode;
        } catch (Exception e) {
            Log.e(DownloadManager.TAG, "launchDefaultViewer - " + e);
        } finally {
            // Closing the entry here takes on the duty FileFetcher leaves to whoever receives a
            // fetched entry.
            if (entry != null) {
                entry.close();
            }
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }

        // Removes a partly written copy after a failure so a later call does not reuse it through
        // the exists check.
        if (errorCode != FileFetcher.STATUS_OK && destination !=null && destination.exists()) {
            destination.delete();
        }

        return dataFile;
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Appending the separator keeps a sibling such as "Download2" from matching the prefix
            // of "Download".
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }
}
