package com.evvinex.caredroid.careapp.utils;

/**
 * Utilities for dealing with Bitmap objects
 */
public class BitmapUtils {

    /**
     * Calculate a sample size that fits the image to the desired width and height
     * and keeps the sampled pixel count at most twice the desired pixel count.
     *
     * @param inWidth  Width of image
     * @param inHeight Height of image
     * @param width    Desired width
     * @param height   Desired height
     * @return The sample size.
     */
    public static int calculateInSampleSize(int inWidth, int inHeight, int width, int height) {
        // Stays 1 when the image already fits both desired dimensions.
        int inSampleSize = 1;

        if (inHeight > height || inWidth > width) {
            // Divides by the shorter side: for a 4000x3000 image fitted to 1000x1000, 3000/1000
            // gives 3.
            if (inWidth > inHeight) {
                inSampleSize = Math.round((float) inHeight / (float) height);
            } else {
                inSampleSize = Math.round((float) inWidth / (float) width);
            }

            // Cap is twice the desired pixels: 1000x1000 allows 2,000,000, so 12,000,000/9 (about
            // 1,333,333) keeps a sample size of 3.
            final float maxPixelCount = width * height * 2;
            final float totalPixels = inWidth * inHeight;
            float totalReqPixelsCap = totalPixels / (inSampleSize * inSampleSize);

            // Check if we are still above the max pixel count
            while (totalReqPixelsCap > maxPixelCount) {
                inSampleSize++;
                totalReqPixelsCap = totalPixels / (inSampleSize * inSampleSize);
            }
        }
        return inSampleSize;
    }
}
