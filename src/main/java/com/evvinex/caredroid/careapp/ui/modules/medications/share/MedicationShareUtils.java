/*
 * Configures a WebView for zoomable, uncached, JavaScript-enabled display with the app's user
 * agent, and downloads a document over an authenticated HTTP GET into a cache subfolder while a
 * progress dialog shows. DownloadDocumentTask captures the session and prepares the target file
 * when it is constructed. run streams the response body to that file and publishes (downloaded,
 * total) pairs, which onProgressUpdate turns into the dialog's progress. onPostExecute or
 * onCancelled then hides the dialog and reports the outcome to a weakly held Callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class MedicationShareUtils {

    /**
     * Returns the same WebView it was given, so the call can be chained. The SuppressLint
     * annotation only silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView configureWebView(Context context, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient)
    {
        WebSettings settings = webView.getSettings();

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // Wide viewport combined with overview mode loads the page zoomed out to fit the screen
        // width, and the zoom settings let the user enlarge it again.
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUserAgentString(HttpExecutor.buildUserAgent(context));

        // With the app cache off and LOAD_NO_CACHE set, every load goes to the network, so a
        // changed document is never served from a stale copy.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        return webView;
    }

    /**
     * The type arguments are: activity host, Uri input (only params[0] is read), Long progress
     * values, and a Boolean success result.
     */
    public static final class DownloadDocumentTask extends AuthenticatedAsyncTask<BaseActivity, Uri, Long, Boolean> {

        /**
         * Exactly one of the three methods is called per task, depending on whether the task
         * succeeded, failed or was cancelled.
         */
        public interface Callback {

            public void onDownloadDocumentSucceed(final @NonNull File document);
            public void onDownloadDocumentFailed();
            public void onDownloadDocumentCancelled();

            /**
             * No-op implementation used as the initial callback value, before the constructor
             * replaces it.
             */
            public final class Fallback implements Callback {

                static final Callback INSTANCE = new Fallback();

                @Override
                public final void onDownloadDocumentSucceed(final @NonNull File document) {}

                @Override
                public final void onDownloadDocumentFailed() {}

                @Override
                public final void onDownloadDocumentCancelled() {}

            }

        }

        private Session                     mSession;
        /**
         * Weak so the task does not keep the listener alive. get() can return null once the
         * listener is collected, or when null was passed in, so every use checks it first.
         */
        private WeakReference<Callback>     mCallback = new WeakReference<Callback>(Callback.Fallback.INSTANCE);
        private File                        mDocumentFullFileName;
        private ProgressDialog              mProgressDialog;

        /**
         * Creates and shows a dialog, so it must run on the main thread. description becomes the
         * dialog message, and documentFileName names the file inside the cache subfolder.
         */
        public DownloadDocumentTask(final @NonNull BaseActivity activity, final EnhancedAsyncTask.Tracker trackr, final String description,
                                              final String documentFileName, final Callback callback) {
            super(activity, trackr);

            // Set weak reference on callback
            this.mCallback = new WeakReference<Callback>(callback);
            // The session is read once here and reused by run for the request.
            this.mSession = getSession();

            // Prepare file for write operation
            final File documentDir = new File(activity.getCacheDir(), "med_share_documents");
            // If the folder is missing and cannot be created, the problem is only reported and
            // construction continues. The FileOutputStream in run then throws, and the task
            // reports failure.
            if (!documentDir.exists() && !documentDir.mkdirs()) {
                CareDroidBugReport.reportException(new Exception("Can't create document dir " + documentDir.toString()));
            } else {
                FileUtilsExt.deleteRecursive(documentDir, false);
            }

            // Delete file if already exist
            mDocumentFullFileName = new File(documentDir, documentFileName);
            if (mDocumentFullFileName.exists()) {
                mDocumentFullFileName.delete();
            }

            // Create & show progress dialog
            mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage(description);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog, for example with back, cancels every task in the tracker, not
            // only this one. That leads to onCancelled.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getTracker().cancelAll();
                }

            });
            mProgressDialog.show();

        }

        @Override
        protected final void onProgressUpdate(Long... progress) {
            // progress[0] is the cumulative byte count and progress[1] the content length, in the
            // order run publishes them.
            mProgressDialog.setMax(progress[1].intValue());
            mProgressDialog.setProgress(progress[0].intValue());
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            mProgressDialog.hide();
            // Comparing with true unboxes the result. Only true reports success with the written
            // file; false reports failure.
            if (result == true) {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentSucceed(mDocumentFullFileName);
                }
            } else {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentFailed();
                }
            }
        }

        @Override
        protected final void onCancelled(final Boolean result) {
            mProgressDialog.hide();
            if (mCallback.get() != null) {
                mCallback.get().onDownloadDocumentCancelled();
            }
        }

        @Override
        protected final Boolean run(final Uri... params) {
            InputStream     is  = null;
            Response        response = null;
            FileOutputStream FOut = null;

            try {

                final Uri       documentUri = params[0];
                final OkHttpClient  client = HttpExecutor.requireInstance().newClient();

                // Perform request
                response= client.newCall(
                    HttpRequest.Builder
                        .fromUri(documentUri.toString())
                            .setMethod(HttpRequest.Method.GET)
                            .setSession(mSession)
                        .build()
                    .toOkHttpRequest()
                ).execute();

                // Write the document only on successful connection
                if (response.isSuccessful()) {

                    FOut= new FileOutputStream(mDocumentFullFileName);
                    is  = response.body().byteStream();

                    long downloadedBytes = 0;
                    long fileSize  = response.body().contentLength();
                    byte[] buffer  = new byte[8192];

                    int length;

                    // read returns -1 at end of stream. Example: a 20000-byte body read in full
                    // buffers publishes 8192, then 16384, then 20000, each paired with the total.
                    while ((length = is.read(buffer)) > 0) {
                        FOut.write(buffer, 0, length);
                        downloadedBytes += length;
                        publishProgress(downloadedBytes, fileSize);
                    }

                }

                // On a non-success status nothing is written, and the file removed in the
                // constructor stays absent, so false is returned.
                return response.isSuccessful();

            } catch (Exception e) {
                mDocumentFullFileName.delete();
                return false;
            } finally {
                IOUtils.closeQuietly(response);
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(FOut);
            }

        }

        /**
         * Returns the scoped session only when one exists and beginScope succeeds; otherwise it
         * returns null. The scope is ended in finally whenever a session exists.
         */
        private Session getSession() {

            Session result = null;

            try {

                // Load session
                if (SessionController.getInstance().hasSession() && SessionController.getInstance().beginScope()) {
                    result = SessionController.getInstance().getScopedSession();
                }

            } finally {
                if (SessionController.getInstance().hasSession()) {
                    SessionController.getInstance().endScope();
                }
            }

            return result;

        }

    }

}
