/*
 * Declares static native entry points, bound to the two libraries loaded in the static
 * initializer, and small holder classes that those calls take or return. CylinderEdges,
 * CylinderEdge, Intrinsics and Parameters have only public fields and no logic. ImageQuality is
 * returned by several picture and analysis calls. The only Java-side decision is in ImageQuality,
 * which treats a grade at or below a fixed threshold as out of focus (sharpness, 17) or too dark
 * (luminance, 4).
 */
package com.evvinex.carevision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * JNI Interface to the native CareVision library.
 *
 */
public class CareVision {
    
public native static int nativeCompressToJpeg(int mLuminanceGradeThreshold, byte[] commentStr,
        int mSharpnessGradeThreshold, int mLuminanceGradeThreshold2, int mLuminanceGradeThreshold3, int width,
        int mSharpnessGradeThreshold2, int mLuminanceGradeThreshold4, int rotationAngle, boolean bitmapRotation,
        String mLuminanceGradeThreshold5);
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private CareVision() {
        // Cannot instantiate this class
    }

    static {
        // Runs once at class initialization, so both libraries are in place before any native
        // method here binds, and exif-cz is loaded ahead of carevision. If either library cannot
        // be found, loadLibrary throws UnsatisfiedLinkError and class initialization fails. Later
        // uses of the class then throw NoClassDefFoundError.
        System.loadLibrary("exif-cz");
        System.loadLibrary("carevision");
    }

    /**
     * Status values: 0 for success and -1 for failure.
     */
    public static int RESULT_CS_FAILED = -1;
    public static int RESULT_CS_SUCCESS = 0;


    public static final class CylinderEdges {
        public CylinderEdge mLeftEdge;
        public CylinderEdge mRightEdge;
        
        /**
         * CylinderEdge does not override toString, so each edge prints as its class name and
         * identity hash rather than its field values.
         */
        @Override
    	public final String toString() {
            return "CylinderEdges{" +
                    "mLeftEdge=" + mLeftEdge +
                    ", mRightEdge=" + mRightEdge +
                    '}';
        	
        }
        
        /**
         * Allocates both edges so neither starts null, and each edge's fields start at false and
         * 0.0.
         */
        public CylinderEdges() {
            mLeftEdge = new CylinderEdge();
            mRightEdge = new CylinderEdge();
        }
    }

    public static final class CylinderEdge {
        public boolean mValid;
        public double mRho;
        public double mTh;
    }

    public static final class Intrinsics {
        public double mFu;
        public double mFv;
        public double mU0;
        public double mV0;
    }

    /**
     * Has no fields, and an instance is the first argument of nativeStitching.
     */
    public static final class Parameters {
    }

    
    public native static ImageQuality nativeTakePicture(int mLuminanceGradeThreshold, byte[] oemName,
        int mSharpnessGradeThreshold, int colorSpace, int mLuminanceGradeThreshold2, int mSharpnessGradeThreshold2,
        int mLuminanceGradeThreshold3, int mLuminanceGradeThreshold4, int horizontalExifResult, boolean verticalExifResult,
        String mResult);
        
        public native static int nativeExifAddComment(String photoLocalUri, int mSharpnessGrade,
        int mLuminanceGrade, int mResult, String mLuminanceGradeThreshold);
        
	public native static int nativeCylinderDewarp(int colorSpace, byte[] sampleRate, int mSharpnessGradeThreshold,
            boolean imageEncodingBPP, int horizontalExifResult, int mResult, CylinderEdges colorSpace2,
            Intrinsics width, double mLuminanceGradeThreshold, double mLuminanceGradeThreshold2,
            double mLuminanceGradeThreshold3, String mLuminanceGradeThreshold4);

	public static native int nativeStitching(Parameters parameters, String[] orderedImages, String convertedImagePath);

	public native static int nativeCylinderLocate(int colorSpace, ByteBuffer data, int mSharpnessGradeThreshold,
            boolean imageEncodingBPP, int horizontalExifResult, int mResult, Rect colorSpace2,
            Rect width, Intrinsics mLuminanceGradeThreshold, CylinderEdges mLuminanceGradeThreshold2);

    public static final class ImageQuality {
        public int mSharpnessGrade;
        public int mLuminanceGrade;
		public int mResult;

        /**
         * Uses the fixed sharpness threshold, so a grade of 17 is out of focus (17 <= 17) while 18
         * is not.
         */
        public static boolean isOutOfFocus(int sharpnessGrade) {
            return isOutOfFocus(sharpnessGrade, getSharpnessGradeThreshold());
        }
        /**
         * Uses the fixed luminance threshold, so a grade of 4 is too dark while 5 is not.
         */
        public static boolean isTooDark(int luminanceGrade) {
            return isTooDark(luminanceGrade, getLuminanceGradeThreshold());
        }
        /**
         * The comparison is inclusive, so a grade equal to the threshold counts as failing. Both
         * two-argument overloads accept any threshold.
         */
        public static boolean isOutOfFocus(int sharpnessGrade, int sharpnessGradeThreshold) {
            return sharpnessGrade <= sharpnessGradeThreshold;
        }
        public static boolean isTooDark(int luminanceGrade, int luminanceGradeHreshold) {
            return luminanceGrade <= luminanceGradeHreshold;
        }
        public final int getSharpnessGrade() { return mSharpnessGrade; }
        public final int getLuminanceGrade() { return mLuminanceGrade; }



        /**
         * These fixed values feed both the one-argument static checks and the instance checks, so
         * changing one changes both paths.
         */
        public static int getSharpnessGradeThreshold() { return 17; }
        public static int getLuminanceGradeThreshold() { return 4; }


        /**
         * Reads the fields as they stand, so an instance whose grades were never set (both 0)
         * reports too dark here and out of focus through isOutOfFocus.
         */
        public final boolean isTooDark() {
            return isTooDark(mLuminanceGrade, getLuminanceGradeThreshold());
        }

        public final boolean isOutOfFocus() {
            return isOutOfFocus(mSharpnessGrade, getSharpnessGradeThreshold());
        }
    }

    
    public native static ImageQuality nativeQualityAnalyzis(int mLuminanceGradeThreshold, ByteBuffer commentStr,
            int mSharpnessGradeThreshold, int mSharpnessGradeThreshold2, int mResult, int sharpnessGrade, int imageEncodingBPP, int horizontalExifResult, int verticalExifResult);

    /**
     * Same parameter list as nativeFocusAnalyzis, except that the second argument is a byte[]
     * rather than a ByteBuffer.
     */
    public native static ImageQuality nativeFocusAnalyzisWithByteArray(int mLuminanceGradeThreshold, 
    		byte[] commentStr, int mSharpnessGradeThreshold, int mSharpnessGradeThreshold2, int mResult, 
    		int sharpnessGrade, int imageEncodingBPP, int horizontalExifResult, int verticalExifResult);

    public native static int nativeConvertYuvToBitmap(int mLuminanceGradeThreshold, byte[] commentStr,
            int mSharpnessGradeThreshold, int mLuminanceGradeThreshold2, int mLuminanceGradeThreshold3, int width,
            int mSharpnessGradeThreshold2, int mLuminanceGradeThreshold4, int rotationAngle, Bitmap bitmapRotation);

    /**
     * Same parameters as nativeConvertYuvToBitmap, except that the second is a ByteBuffer instead
     * of a byte[].
     */
    public native static int nativeConvertYuvToBitmapWithDirectBuffer(int mLuminanceGradeThreshold, 
    		ByteBuffer commentStr, int mSharpnessGradeThreshold, int mLuminanceGradeThreshold2, int mLuminanceGradeThreshold3, 
    		int width, int mSharpnessGradeThreshold2, int mLuminanceGradeThreshold4, int rotationAngle, 
    		Bitmap bitmapRotation);

    public native static int nativeBlurBitmap(Bitmap _bitmap, int _context);

    public native static ImageQuality nativeFocusAnalyzis(int mLuminanceGradeThreshold, ByteBuffer commentStr,
            int mSharpnessGradeThreshold, int mSharpnessGradeThreshold2, int mResult, int sharpnessGrade, int imageEncodingBPP, int horizontalExifResult, int verticalExifResult);

    public native static long getTickCount();

    public native static double getTickFrequency();

    public native static List<Rect> nativeCardScan(int mLuminanceGradeThreshold, ByteBuffer light,
        int mSharpnessGradeThreshold, int mLuminanceGradeThreshold2, int mLuminanceGradeThreshold3);
}
