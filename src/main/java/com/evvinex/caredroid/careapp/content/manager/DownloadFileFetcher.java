/*
 * Drives the download UI on top of FileFetcher. Progress updates show and advance the manager's
 * shared progress dialog. Completion dismisses the dialog, reports the fetch status as a toast
 * and, when asked, hands the result to DefaultViewerLauncher to be opened. The file comes from the
 * fetched cache entry or, without one, from the upload's local path. Last, it calls the manager's
 * onDownloadFinished hook.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

class DownloadFileFetcher extends FileFetcher {

    private boolean openAfterDownload;

    private BaseActivity activity;

    private DownloadManager manager;

    private Upload upload;

    DownloadFileFetcher(DownloadManager manager, Activity activity, FileCache fileCache, BaseActivity baseActivity, boolean openAfterDownload, Upload upload) {
        super(activity, fileCache);
        this.manager = manager;
        this.activity = baseActivity;
        this.openAfterDownload = openAfterDownload;
        this.upload = upload;
    }

    @Override
    protected final void onProgress(Integer... values) {
        if (manager.progressDialog != null) {
            // The dialog appears on the first progress update, so a fetch that publishes none,
            // such as revalidating a cached copy, never shows it.
            if (!manager.progressDialog.isShowing()) {
                manager.progressDialog.show();
            }
            manager.progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected final void onFetchComplete(FileCache.ReadEntry entry) {
        if (manager.progressDialog != null) {
            manager.progressDialog.dismiss();
            // Clearing the manager's field lets the next download create a fresh dialog.
            manager.progressDialog = null;
        }

        switch (getFetchStatus()) {
            case FileFetcher.STATUS_NO_NETWORK:
                CareDroidToast.makeText(activity, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
                break;
            case FileFetcher.STATUS_SERVER_UNAVAILABLE:
                CareDroidToast.makeText(activity, R.string.server_unavailable_error, CareDroidToast.Style.ALERT).show();
                break;
            case FileFetcher.STATUS_OK:
                // Ignore...no errors
                break;
            case FileFetcher.STATUS_STREAM_NOT_FOUND:
                // No message for a missing stream
                break;
            default:
                CareDroidToast.makeText(activity, R.string.server_unknown_server_error, CareDroidToast.Style.ALERT).show();
                break;
        }

        // A non-null entry is opened even with an error status; with no network, for example, the
        // earlier cached copy is shown after the toast.
        if (openAfterDownload) {
            if (entry != null) {
                // The entry's first value serves as the MIME type, and the launcher closes the
                // entry when done.
                new DefaultViewerLauncher(manager, upload.getUploadFileName(), entry.getFirstValue()).executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, entry);
            } else if (!TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
                // Reached for uploads with a local path, for which FileFetcher returns no entry;
                // the MIME type is guessed from the file name's extension.
                try {
                    File uploadFile = new File(upload.getUploadLocalFilePath());
                    FileInputStream fis = new FileInputStream(uploadFile);
                    String mimeType = URLConnection.guessContentTypeFromName(upload.getUploadFileName());
                    new DefaultViewerLauncher(manager, upload.getUploadFileName(), mimeType).executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, fis);
                } catch (FileNotFoundException e ) {
                    // File no longer exists in filesystem.
                }
            }
        }

        manager.onDownloadFinished();
    }
}
