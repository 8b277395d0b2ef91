/*
 * Runs an image pick in two steps on one instance: choose() starts the camera or the gallery, and
 * the host passes the result to submit(). For a camera pick, choose() records the target file in
 * mCameraFilePath and submit() reads it back, so both calls must use the same instance. submit()
 * works on a background thread: it settles on a path (copying gallery content into the picker
 * folder), may write two thumbnails, and posts progress, then the image or an error, to the
 * callback on the main thread.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker.PickerType;

/**
 * Picks an image with the camera or from the gallery, into a file of the app (with thumbnails
 * when asked).
 */
public class ResourceMediaImagePickerManager extends ResourceMediaPickerManager {

    /**
     * Told of the progress and of the image picked.
     */
    public interface Callback {
        void onImageAvailable(ResourceMediaImage resource);

        void onImageProcessing(int percentage);

        void onError(String message);
    }

    private final boolean mShouldCropImage;
    private Callback mCallback;

    public ResourceMediaImagePickerManager(final Activity activity, final PickerType pickerType,
                                           final boolean shouldCropImage, final boolean shouldCreateThumbnails) {
        super(activity, pickerType, shouldCreateThumbnails);
        mShouldCropImage = shouldCropImage;
    }

    public void setCallback(final Callback callback) {
        mCallback = callback;
    }

    /**
     * Opens the camera or the gallery.
     */
    public void choose() {
        startForResult(mPickerType == PickerType.IMAGE_CAMERA, MediaStore.ACTION_IMAGE_CAPTURE, "image/*", "jpg");
    }

    /**
     * @return the path of a new file for the cropped image.
     */
    public String generateFileName() {
        return newFilePath("jpg");
    }

    /**
     * Takes the result of the camera or gallery (data holds the gallery's uri).
     */
    public void submit(final int requestCode, final Intent data) {
        // startForResult uses the picker type's ordinal as the request code, so matching it tells
        // a camera result from a gallery one.
        final boolean camera = requestCode == PickerType.IMAGE_CAMERA.ordinal();
        final Uri uri = data != null ? data.getData() : null;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path;
                    if (camera) {
                        path = mCameraFilePath;
                    } else if (uri != null) {
                        path = copyToPickerFile(uri, "jpg");
                    } else {
                        // Caught below and reported through onError as "Image pick failed: No
                        // image was returned".
                        throw new IllegalStateException("No image was returned");
                    }
                    progress(50);
                    final ResourceMediaImage image = new ResourceMediaImage();
                    image.setFilePathOriginal(path);
                    if (mShouldCreateThumbnails) {
                        // A 4000x3000 photo decodes with sample 4 at 1000x750, which
                        // writeThumbnail then scales to 512x384 and to 128x96.
                        final Bitmap bitmap = decodeSampled(path, THUMBNAIL_SIZE);
                        // If the file cannot be decoded, no thumbnails are written, but the image
                        // is still delivered with its original path.
                        if (bitmap != null) {
                            image.setFileThumbnail(writeThumbnail(bitmap, THUMBNAIL_SIZE));
                            image.setFileThumbnailSmall(writeThumbnail(bitmap, THUMBNAIL_SMALL_SIZE));
                        }
                    }
                    progress(100);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onImageAvailable(image);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure ends here, including an IOException from the copy; a null
                    // exception message shows as "null" in the text.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onError("Image pick failed: " + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Progress is posted from the same thread through the same main-thread handler as the result,
     * so updates reach the callback before onImageAvailable.
     */
    private void progress(final int percentage) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onImageProcessing(percentage);
                }
            }
        });
    }
}
