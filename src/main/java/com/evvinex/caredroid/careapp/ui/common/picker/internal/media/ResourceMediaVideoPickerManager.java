/*
 * Runs a video pick in two steps, like the image picker: choose() starts the camera or the
 * gallery, and the host passes the result to submit(). submit() works on a background thread. It
 * takes the camera file or copies the gallery content into the picker folder, writes a preview
 * image from a frame of the video, and posts the video or an error to the callback on the main
 * thread.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaVideo;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker.PickerType;

/**
 * Picks a video with the camera or from the gallery, into a file of the app, with an image of its
 * first frame.
 */
public class ResourceMediaVideoPickerManager extends ResourceMediaPickerManager {

    /**
     * Told of the video picked.
     */
    public interface Callback {
        void onVideoChosen(ResourceMediaVideo resource);

        void onError(String message);
    }

    private Callback mCallback;

    public ResourceMediaVideoPickerManager(final Activity activity, final PickerType pickerType, final boolean shouldCreateThumbnails) {
        super(activity, pickerType, shouldCreateThumbnails);
    }

    public void setCallback(final Callback callback) {
        mCallback = callback;
    }

    /**
     * Opens the camera or the gallery.
     */
    public void choose() {
        startForResult(mPickerType == PickerType.VIDEO_CAMERA, MediaStore.ACTION_VIDEO_CAPTURE, "video/*", "mp4");
    }

    /**
     * Takes the result of the camera or gallery (data holds the gallery's uri).
     */
    public void submit(final int requestCode, final Intent data) {
        // A camera result is used only when choose() set the camera file on this instance;
        // otherwise the uri in data is tried.
        final boolean camera = requestCode == PickerType.VIDEO_CAMERA.ordinal() && mCameraFilePath != null;
        final Uri uri = data != null ? data.getData() : null;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path;
                    if (camera) {
                        path = mCameraFilePath;
                    } else if (uri != null) {
                        path = copyToPickerFile(uri, "mp4");
                    } else {
                        throw new IllegalStateException("No video was returned");
                    }
                    final ResourceMediaVideo video = new ResourceMediaVideo();
                    video.setVideoFilePath(path);
                    // The retriever is released in finally; a source it cannot open throws and
                    // fails the whole pick.
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        final Bitmap frame = retriever.getFrameAtTime();
                        if (frame != null) {
                            // The preview is attempted whatever the thumbnail flag says; a
                            // 1920x1080 frame is written at 512x288, and a null frame leaves the
                            // video without a preview.
                            video.setVideoPreviewImage(writeThumbnail(frame, THUMBNAIL_SIZE));
                        }
                    } finally {
                        retriever.release();
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onVideoChosen(video);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure ends here and reaches the callback as "Video pick failed: "
                    // followed by the message.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onError("Video pick failed: " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }
}
