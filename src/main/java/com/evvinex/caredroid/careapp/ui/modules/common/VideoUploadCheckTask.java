/*
 * Checks whether a video URI answers an HTTP HEAD request, then either starts playback or shows an
 * info toast. run stores the URI in mVideoUri, which onPostExecute later reads, so run must finish
 * before the result step. URIs whose scheme is absent or lacks "http" skip the request and count
 * as available.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.HttpHeadHandler;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

/**
 * Async task that issues a HEAD on the video file specified on the provided Uri.
 *
 */
public class VideoUploadCheckTask extends AuthenticatedAsyncTask<BaseActivity, Uri, Void, Boolean> {

    /** URI of the video we need to check. */
    private Uri mVideoUri;

    public VideoUploadCheckTask(final BaseActivity baseActivity, EnhancedAsyncTask.Tracker tracker) {
        super(baseActivity, tracker);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        boolean success = result.booleanValue();
        if (success) {
            UiUtils.startVideoPlaybackIntent(getActivity(), mVideoUri.toString());
        } else {
            CareDroidToast.showTextResource(getActivity(), R.string.module_journal_play_video_not_available_yet, CareDroidToast.Style.INFO);
        }
    }

    @Override
    protected Boolean run(final Uri... params) {
        // Starts true, so a URI with no scheme or a non-http scheme (for example a local file) is
        // played without any network check.
        boolean success = true;

        // Only the first parameter is used.
        mVideoUri = params[0];
        String uriScheme = mVideoUri.getScheme();
        // The contains check matches both "http" and "https".
        if (uriScheme != null && uriScheme.contains("http")) {
            // Any exception thrown while building or executing the HEAD request marks the video as
            // not yet available.
            try {
                HttpRequest headRequest = HttpRequest.Builder.fromUri(mVideoUri.toString()).setMethod(HttpRequest.Method.HEAD).disableAcceptVendor(true).build();
                headRequest.setHandler(new HttpHeadHandler());
                HttpExecutor.requireInstance().execute(headRequest);

            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }
}
