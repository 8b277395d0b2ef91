package com.evvinex.caredroid.pods.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that asks the device's crop activity to crop an image to a size, saving the
 * result to a uri.
 */
public class CropImageIntentBuilder {

    /**
     * This action is not defined by the platform. It only reaches activities that register it.
     */
    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private Uri mSourceImage;
    private boolean mScale = true;

    /**
     * @param outputX width of the cropped image, in pixels.
     * @param outputY height of the cropped image, in pixels.
     * @param saveUri where the cropped image is written.
     */
    public CropImageIntentBuilder(final int outputX, final int outputY, final Uri saveUri) {
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(final Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setScale(final boolean scale) {
        mScale = scale;
        return this;
    }

    public Intent getIntent(final Context context) {
        final Intent intent = new Intent(ACTION_CROP);
        if (mSourceImage != null) {
            // Without a source image, the intent carries no data or type.
            intent.setDataAndType(mSourceImage, "image/*");
        }
        intent.putExtra("crop", "true");
        // The aspect ratio is the output size itself, so 300 by 200 gives 3:2 and the crop frame
        // has the shape of the output.
        intent.putExtra("aspectX", mOutputX);
        intent.putExtra("aspectY", mOutputY);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("scale", mScale);
        intent.putExtra("scaleUpIfNeeded", mScale);
        // The bitmap is not returned in the result. The cropped image is only written to mSaveUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // These flags let the receiving activity read the source uri and write the save uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
