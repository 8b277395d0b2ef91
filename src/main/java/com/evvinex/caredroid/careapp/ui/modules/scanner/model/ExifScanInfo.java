/*
 * Gson model of scan geometry, made of int and double fields that serialize under the keys in
 * their annotations. Each field has a plain getter and setter that neither validates nor converts
 * the value. The fields are package-private, so code in this package can also write them directly.
 * Any field that is never set serializes as 0 or 0.0.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.google.gson.annotations.SerializedName;

public class ExifScanInfo {

    /**
     * Width and height under the original_ keys. Nothing here checks them against the crop
     * rectangle below.
     */
    @SerializedName("original_width")
    int mOriginalWidth;
    @SerializedName("original_height")
    int mOriginalHeight;
    /**
     * Stored as given, with no normalization to any range.
     */
    @SerializedName("rotation_angle")
    int mRotationAngle;
    /**
     * The four crop values are independent ints. Nothing ensures that x plus width stays within
     * the original width.
     */
    @SerializedName("crop_roi_x")
    int mCropRoiX;
    @SerializedName("crop_roi_y")
    int mCropRoiY;
    @SerializedName("crop_roi_width")
    int mCropRoiWidth;
    @SerializedName("crop_roi_height")
    int mCropRoiHeight;
    /**
     * The scale factors are doubles with no link between them in code. The pre and post values for
     * each axis are set separately.
     */
    @SerializedName("pre_crop_scale_x")
    double mPreCropScaleX;
    @SerializedName("pre_crop_scale_y")
    double mPreCropScaleY;
    @SerializedName("post_crop_scale_x")
    double mPostCropScaleX;
    @SerializedName("post_crop_scale_y")
    double mPostCropScaleY;
    /**
     * One view angle per axis. The units are whatever the caller supplies, since no conversion
     * happens here.
     */
    @SerializedName("view_angle_x")
    double mViewAngleX;
    @SerializedName("view_angle_y")
    double mViewAngleY;
    /**
     * Doubles written under keys ending in _fov. No relation to the view angles is computed here.
     */
    @SerializedName("normalized_focal_length_x_fov")
    double mNormalizedFocalLengthXFov;
    @SerializedName("normalized_focal_length_y_fov")
    double mNormalizedFocalLengthYFov;
    /**
     * The left and right edge regions each take four ints, in the same x, y, width, height order
     * as the crop rectangle. They are written under the left_edge_roi_ and right_edge_roi_ keys.
     */
    @SerializedName("left_edge_roi_x")
    int mLeftEdgeRoiX;
    @SerializedName("left_edge_roi_y")
    int mLeftEdgeRoiY;
    @SerializedName("left_edge_roi_width")
    int mLeftEdgeRoiWidth;
    @SerializedName("left_edge_roi_height")
    int mLeftEdgeRoiHeight;
    @SerializedName("right_edge_roi_x")
    int mRightEdgeRoiX;
    @SerializedName("right_edge_roi_y")
    int mRightEdgeRoiY;
    @SerializedName("right_edge_roi_width")
    int mRightEdgeRoiWidth;
    @SerializedName("right_edge_roi_height")
    int mRightEdgeRoiHeight;


    /**
     * The getters and setters below map one-to-one onto the fields above, in the same order.
     * Setters overwrite without any checks.
     */
    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    /**
     * Setting the original size does not adjust the crop or edge rectangles.
     */
    public void setOriginalWidth(int originalWidth) {
        mOriginalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        mOriginalHeight = originalHeight;
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    /**
     * Any int is kept exactly as passed.
     */
    public void setRotationAngle(int rotationAngle) {
        mRotationAngle = rotationAngle;
    }

    public int getCropRoiX() {
        return mCropRoiX;
    }

    public void setCropRoiX(int cropRoiX) {
        mCropRoiX = cropRoiX;
    }

    public int getCropRoiY() {
        return mCropRoiY;
    }

    public void setCropRoiY(int cropRoiY) {
        mCropRoiY = cropRoiY;
    }

    public int getCropRoiWidth() {
        return mCropRoiWidth;
    }

    public void setCropRoiWidth(int cropRoiWidth) {
        mCropRoiWidth = cropRoiWidth;
    }

    public int getCropRoiHeight() {
        return mCropRoiHeight;
    }

    public void setCropRoiHeight(int cropRoiHeight) {
        mCropRoiHeight = cropRoiHeight;
    }

    public double getPreCropScaleX() {
        return mPreCropScaleX;
    }

    /**
     * Doubles accept NaN or infinity unchanged. Gson by default rejects such values when
     * serializing.
     */
    public void setPreCropScaleX(double preCropScaleX) {
        mPreCropScaleX = preCropScaleX;
    }

    public double getPreCropScaleY() {
        return mPreCropScaleY;
    }

    public void setPreCropScaleY(double preCropScaleY) {
        mPreCropScaleY = preCropScaleY;
    }

    public double getPostCropScaleX() {
        return mPostCropScaleX;
    }

    public void setPostCropScaleX(double postCropScaleX) {
        mPostCropScaleX = postCropScaleX;
    }

    public double getPostCropScaleY() {
        return mPostCropScaleY;
    }

    public void setPostCropScaleY(double postCropScaleY) {
        mPostCropScaleY = postCropScaleY;
    }

    public double getViewAngleX() {
        return mViewAngleX;
    }

    public void setViewAngleX(double viewAngleX) {
        mViewAngleX = viewAngleX;
    }

    public double getViewAngleY() {
        return mViewAngleY;
    }

    public void setViewAngleY(double viewAngleY) {
        mViewAngleY = viewAngleY;
    }

    public double getNormalizedFocalLengthXFov() {
        return mNormalizedFocalLengthXFov;
    }

    public void setNormalizedFocalLengthXFov(double normalizedFocalLengthXFov) {
        mNormalizedFocalLengthXFov = normalizedFocalLengthXFov;
    }

    public double getNormalizedFocalLengthYFov() {
        return mNormalizedFocalLengthYFov;
    }

    public void setNormalizedFocalLengthYFov(double normalizedFocalLengthYFov) {
        mNormalizedFocalLengthYFov = normalizedFocalLengthYFov;
    }

    public int getLeftEdgeRoiX() {
        return mLeftEdgeRoiX;
    }

    /**
     * Each left edge setter writes one field, so a partial update leaves the other three as they
     * were.
     */
    public void setLeftEdgeRoiX(int leftEdgeRoiX) {
        mLeftEdgeRoiX = leftEdgeRoiX;
    }

    public int getLeftEdgeRoiY() {
        return mLeftEdgeRoiY;
    }

    public void setLeftEdgeRoiY(int leftEdgeRoiY) {
        mLeftEdgeRoiY = leftEdgeRoiY;
    }

    public int getLeftEdgeRoiWidth() {
        return mLeftEdgeRoiWidth;
    }

    public void setLeftEdgeRoiWidth(int leftEdgeRoiWidth) {
        mLeftEdgeRoiWidth = leftEdgeRoiWidth;
    }

    public int getLeftEdgeRoiHeight() {
        return mLeftEdgeRoiHeight;
    }

    public void setLeftEdgeRoiHeight(int leftEdgeRoiHeight) {
        mLeftEdgeRoiHeight = leftEdgeRoiHeight;
    }

    public int getRightEdgeRoiX() {
        return mRightEdgeRoiX;
    }

    /**
     * The right edge setters mirror the left edge ones field for field.
     */
    public void setRightEdgeRoiX(int rightEdgeRoiX) {
        mRightEdgeRoiX = rightEdgeRoiX;
    }

    public int getRightEdgeRoiY() {
        return mRightEdgeRoiY;
    }

    public void setRightEdgeRoiY(int rightEdgeRoiY) {
        mRightEdgeRoiY = rightEdgeRoiY;
    }

    public int getRightEdgeRoiWidth() {
        return mRightEdgeRoiWidth;
    }

    public void setRightEdgeRoiWidth(int rightEdgeRoiWidth) {
        mRightEdgeRoiWidth = rightEdgeRoiWidth;
    }

    public int getRightEdgeRoiHeight() {
        return mRightEdgeRoiHeight;
    }

    public void setRightEdgeRoiHeight(int rightEdgeRoiHeight) {
        mRightEdgeRoiHeight = rightEdgeRoiHeight;
    }
}
