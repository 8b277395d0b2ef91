package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker.PickerType;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Base of the media pickers: starts the camera or the gallery for a result (the request code is
 * the picker type's ordinal), then copies what came back into the app's picker folder, off the
 * main thread, and makes the thumbnails.
 */
abstract class ResourceMediaPickerManager {

    /**
     * Largest side in pixels of a thumbnail or video preview. The small image thumbnail is 128.
     */
    static final int THUMBNAIL_SIZE = 512;
    static final int THUMBNAIL_SMALL_SIZE = 128;

    protected final Activity mActivity;
    protected final PickerType mPickerType;
    protected final boolean mShouldCreateThumbnails;
    /**
     * Bound to the main looper, so work posted from the background thread runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The file the camera writes to.
     */
    protected String mCameraFilePath;

    ResourceMediaPickerManager(final Activity activity, final PickerType pickerType, final boolean shouldCreateThumbnails) {
        mActivity = activity;
        mPickerType = pickerType;
        mShouldCreateThumbnails = shouldCreateThumbnails;
    }

    /**
     * @return the folder of the picked files.
     */
    static File getPickerDirectory(final Context context) {
        // External app storage can be unavailable (null). The internal files folder is used then.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        final File dir = new File(root, "picker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the path of a new file of the picker folder, with this extension.
     */
    String newFilePath(final String extension) {
        // A random UUID name gives each pick and each thumbnail its own file, so none overwrites
        // another.
        return new File(getPickerDirectory(mActivity), UUID.randomUUID().toString() + "." + extension).getAbsolutePath();
    }

    /**
     * Starts the camera (writing to a new file of this extension) with the capture action, or the
     * gallery for this mime type.
     */
    void startForResult(final boolean camera, final String captureAction, final String mimeType, final String extension) {
        final Intent intent;
        if (camera) {
            // Set before the camera starts, because submit reads it when the result comes back.
            mCameraFilePath = newFilePath(extension);
            intent = new Intent(captureAction);
            // The camera app writes through a share uri of the file. The flags grant it write and
            // read access to that uri.
            final Uri output = PlatformUtils.getShareUri(mActivity, new File(mCameraFilePath));
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mimeType);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // The ordinal is the request code, which submit uses to tell a camera result from a
        // gallery one.
        mActivity.startActivityForResult(intent, mPickerType.ordinal());
    }

    /**
     * Copies the content at this uri to a new file of the picker folder.
     *
     * @return the path of the copy.
     */
    String copyToPickerFile(final Uri uri, final String extension) throws IOException {
        final String path = newFilePath(extension);
        final InputStream in = mActivity.getContentResolver().openInputStream(uri);
        // openInputStream can return null. That becomes an IOException, so the caller's error path
        // handles it.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        // Nested finally blocks close both streams even when the copy fails partway.
        try {
            final OutputStream out = new FileOutputStream(path);
            try {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return path;
    }

    /**
     * Writes the bitmap scaled down to fit in a square of this size, as a JPEG file.
     *
     * @return the path of the file.
     */
    String writeThumbnail(final Bitmap source, final int size) throws IOException {
        // A bitmap is never enlarged, since the scale is capped at 1. Each side is at least 1
        // pixel. For example, a 2048x1536 bitmap at size 512 has scale 0.25 and is written as
        // 512x384.
        final float scale = Math.min(1f, (float) size / Math.max(source.getWidth(), source.getHeight()));
        final Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true)
                : source;
        final String path = newFilePath("jpg");
        final OutputStream out = new FileOutputStream(path);
        try {
            // JPEG at quality 85, whatever the source format.
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return path;
    }

    /**
     * @return the image file decoded at about this size (for thumbnails), null if it can't be read.
     */
    static Bitmap decodeSampled(final String path, final int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both sides would still be at least size after halving, so the
        // decoded bitmap never drops below size. For example, 4000x3000 at 512 gives sample 4
        // (1000x750), since 8 would give 500x375. An unreadable file keeps sample 1, and the
        // second decode returns null.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    void runOnMainThread(final Runnable runnable) {
        // Always posted, never run inline, even when called on the main thread.
        mMainHandler.post(runnable);
    }

    /**
     * Runs the work off the main thread.
     */
    void runInBackground(final Runnable runnable) {
        // A new thread for each call, named after the subclass.
        new Thread(runnable, getClass().getSimpleName()).start();
    }
}
