/*
 * Starts and cancels one upload download at a time for an activity, and owns the progress dialog
 * that the fetcher and cancel listener share. download cancels any running fetcher, prepares the
 * dialog and runs a DownloadFileFetcher on the thread pool. The fetcher later calls
 * onDownloadFinished. cancel, whether called from code or from a dialog cancel, calls onCancelled.
 * Subclasses override those two hooks.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.ProgressDialog;
import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadManager {

    public static final String TAG = DownloadManager.class.getSimpleName();

    private FileFetcher fetcher;

    /**
     * Package-visible so DownloadFileFetcher can show, update and clear it; null means no dialog
     * is held.
     */
    ProgressDialog progressDialog;

    /**
     * Weak, so this manager does not keep the activity from being collected; every use checks for
     * null first.
     */
    WeakReference<BaseActivity> activityRef;

    public static File getDownloadDir(Context context) {
        // DefaultViewerLauncher copies files here before opening them.
        return new File(context.getCacheDir(), "Download");
    }

    public DownloadManager(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    protected void onDownloadFinished() {
        // Nothing by default
    }

    protected void onCancelled() {
        // Nothing by default
    }

    /**
     * Entry point to start the download.
     *
     * @param upload            Upload to download.
     * @param openAfterDownload Not used; the file is always opened once downloaded.
     */
    public final void download(Upload upload, boolean openAfterDownload) {
        BaseActivity baseActivity = activityRef.get();
        if (baseActivity != null) {
            final Context context = baseActivity.getApplicationContext();
            if (context != null) {
                // Only the newest fetcher is kept, so a previous running one is cancelled first.
                if (fetcher != null) {
                    fetcher.cancel(true);
                }

                // An existing dialog is reused as is; the dialog is not shown here but on the
                // first progress update.
                if (progressDialog == null) {
                    final String fileName = upload.getUploadFileName();
                    progressDialog = new ProgressDialog(baseActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progressDialog.setMessage(context.getString(R.string.module_upload_viewer_downloading_file, fileName));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                }

                final FileCache cache = FileCacheController.getRequiredInstance().getCache(FileCache.getDefaultParams());

                // The same activity serves as both the fetcher's activity and its UI host, and
                // opening after download is always requested.
                fetcher = new DownloadFileFetcher(this, baseActivity, cache, baseActivity, true, upload);
                fetcher.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, upload);
            }
        }
    }

    /**
     * Cancels the download.
     */
    public final void cancel() {
        if (fetcher != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            fetcher.cancel(true);
        }

        // The hook runs even when no download was started.
        onCancelled();
    }
}
