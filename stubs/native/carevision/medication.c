/*
 * Stand-in for the app's native CareVision library (libcarevision.so), which is not in the
 * sources: a plain C replacement of the calls the scanner makes, built by src/build/native.sh.
 * This file: the medication scanner's calls. Frames are NV21 (the luminance plane first).
 * - grades of a frame region: sharpness from the energy of the luminance's Laplacian, luminance
 *   from its mean, both scaled to the thresholds of CareVision.ImageQuality (17 and 4);
 * - the shot: the grades of the crop and the crop written as JPEG, turned to portrait if asked;
 * - the cylinder's edges: the strongest near vertical luminance edge in each region of interest,
 *   as a line in polar form (x cos th + y sin th = rho), in portrait frame coordinates.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "carevision.h"

#define RESULT_FAILED (-1)
#define RESULT_SUCCESS 0
/* mean Laplacian energy (RMS, in luminance levels) that is one sharpness grade */
#define SHARPNESS_STEP 2.0
/* mean luminance levels in one luminance grade (0..15) */
#define LUMINANCE_STEP 16
/* lines tried on each side of the vertical (steps of radians) and the least mean gradient of an edge */
#define EDGE_ANGLE_STEPS 10
#define EDGE_ANGLE_STEP 0.02
#define EDGE_MIN_GRADIENT 12.0

typedef struct {
    int sharpness;
    int luminance;
} grades;

/* Grades of the region (left, top, w x h, clamped) of the luminance plane of width x height. */
static int grade(const unsigned char *y, int width, int height, int left, int top, int w, int h,
                 grades *out) {
    int x0 = clamp(left, 0, width), y0 = clamp(top, 0, height);
    int x1 = clamp(left + w, 0, width), y1 = clamp(top + h, 0, height);
    if (x1 - x0 < 3 || y1 - y0 < 3) {
        return RESULT_FAILED;
    }
    double sum = 0, energy = 0;
    long count = 0, inner = 0;
    for (int row = y0; row < y1; row++) {
        const unsigned char *line = y + (long) row * width;
        for (int col = x0; col < x1; col++) {
            sum += line[col];
            count++;
            if (row > y0 && row < y1 - 1 && col > x0 && col < x1 - 1) {
                int laplacian = line[col - 1] + line[col + 1] + line[col - width] + line[col + width]
                                - 4 * line[col];
                energy += (double) laplacian * laplacian;
                inner++;
            }
        }
    }
    out->luminance = (int) (sum / count) / LUMINANCE_STEP;
    out->sharpness = clamp((int) (sqrt(energy / inner) / SHARPNESS_STEP), 0, 100);
    return RESULT_SUCCESS;
}

static jobject image_quality(JNIEnv *env, const grades *g, int result) {
    jclass type = (*env)->FindClass(env, "com/evvinex/carevision/CareVision$ImageQuality");
    jobject quality = (*env)->AllocObject(env, type);
    (*env)->SetIntField(env, quality, (*env)->GetFieldID(env, type, "mSharpnessGrade", "I"), g->sharpness);
    (*env)->SetIntField(env, quality, (*env)->GetFieldID(env, type, "mLuminanceGrade", "I"), g->luminance);
    (*env)->SetIntField(env, quality, (*env)->GetFieldID(env, type, "mResult", "I"), result);
    return quality;
}

JNIEXPORT jobject JNICALL Java_com_evvinex_carevision_CareVision_nativeFocusAnalyzisWithByteArray(
        JNIEnv *env, jclass type, jint format, jbyteArray frame, jint size, jint width, jint height,
        jint roiX, jint roiY, jint roiWidth, jint roiHeight) {
    grades g = {0, 0};
    int result = RESULT_FAILED;
    if (frame != NULL && (*env)->GetArrayLength(env, frame) >= width * height) {
        jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
        result = grade((unsigned char *) data, width, height, roiX, roiY, roiWidth, roiHeight, &g);
        (*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
    }
    return image_quality(env, &g, result);
}

/* The crop of an NV21 frame turned a quarter clockwise (portrait), as an NV21 frame of its own. */
static unsigned char *portrait_crop(const unsigned char *frame, int width, int height, int x0, int y0,
                                    int w, int h) {
    w &= ~1;
    h &= ~1;
    unsigned char *out = malloc((size_t) w * h * 3 / 2);
    unsigned char *chroma = out + w * h;
    const unsigned char *source = frame + width * height;
    for (int row = 0; row < w; row++) {
        for (int col = 0; col < h; col++) {
            /* portrait (col, row) is landscape (row, h - 1 - col) of the crop */
            int sx = x0 + row, sy = y0 + h - 1 - col;
            out[row * h + col] = frame[sy * width + sx];
            if (!(row & 1) && !(col & 1)) {
                const unsigned char *vu = source + (sy / 2) * width + (sx / 2) * 2;
                chroma[(row / 2) * h + col] = vu[0];
                chroma[(row / 2) * h + col + 1] = vu[1];
            }
        }
    }
    return out;
}

JNIEXPORT jobject JNICALL Java_com_evvinex_carevision_CareVision_nativeTakePicture(
        JNIEnv *env, jclass type, jint format, jbyteArray frame, jint size, jint width, jint height,
        jint left, jint top, jint cropWidth, jint cropHeight, jboolean portrait, jstring path) {
    grades g = {0, 0};
    int result = RESULT_FAILED;
    if (frame != NULL && path != NULL && (*env)->GetArrayLength(env, frame) >= width * height * 3 / 2) {
        jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
        const unsigned char *nv21 = (unsigned char *) data;
        const char *file = (*env)->GetStringUTFChars(env, path, NULL);
        int x0 = clamp(left, 0, width) & ~1, y0 = clamp(top, 0, height) & ~1;
        int w = clamp(left + cropWidth, 0, width) - x0, h = clamp(top + cropHeight, 0, height) - y0;
        if (grade(nv21, width, height, x0, y0, w, h, &g) == RESULT_SUCCESS) {
            if (portrait) {
                unsigned char *turned = portrait_crop(nv21, width, height, x0, y0, w, h);
                result = cv_write_jpeg(turned, h & ~1, w & ~1, 0, 0, h & ~1, w & ~1, file);
                free(turned);
            } else {
                result = cv_write_jpeg(nv21, width, height, x0, y0, w, h, file);
            }
        }
        (*env)->ReleaseStringUTFChars(env, path, file);
        (*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
    }
    return image_quality(env, &g, result);
}

/* Luminance at (x, y) of the frame as shown: in portrait x runs down the landscape frame's rows. */
static int luma(const unsigned char *y, int width, int portrait, int x, int row) {
    return portrait ? y[(long) x * width + row] : y[(long) row * width + x];
}

/*
 * The strongest near vertical edge in the region: each line through the region (its centre row
 * at x, tilted by th) scores the mean horizontal luminance gradient along it.
 */
static void locate_edge(JNIEnv *env, jobject edge, const unsigned char *y, int width, int height,
                        int portrait, int viewWidth, int viewHeight, jobject roi) {
    jclass rectType = (*env)->GetObjectClass(env, roi);
    int x0 = (*env)->GetIntField(env, roi, (*env)->GetFieldID(env, rectType, "left", "I"));
    int y0 = (*env)->GetIntField(env, roi, (*env)->GetFieldID(env, rectType, "top", "I"));
    int x1 = (*env)->GetIntField(env, roi, (*env)->GetFieldID(env, rectType, "right", "I"));
    int y1 = (*env)->GetIntField(env, roi, (*env)->GetFieldID(env, rectType, "bottom", "I"));
    x0 = clamp(x0, 1, viewWidth - 1);
    x1 = clamp(x1, 1, viewWidth - 1);
    y0 = clamp(y0, 0, viewHeight);
    y1 = clamp(y1, 0, viewHeight);
    double best = 0, bestRho = 0, bestTh = 0;
    double centre = (y0 + y1) / 2.0;
    for (int step = -EDGE_ANGLE_STEPS; step <= EDGE_ANGLE_STEPS; step++) {
        double th = step * EDGE_ANGLE_STEP, slope = tan(th);
        for (int x = x0; x < x1; x++) {
            double score = 0;
            int count = 0;
            for (int row = y0; row < y1; row++) {
                int col = (int) lround(x - (row - centre) * slope);
                if (col < 1 || col >= viewWidth - 1) {
                    continue;
                }
                score += abs(luma(y, width, portrait, col + 1, row) - luma(y, width, portrait, col - 1, row)) / 2.0;
                count++;
            }
            if (count > 0 && score / count > best) {
                best = score / count;
                bestTh = th;
                bestRho = x * cos(th) + centre * sin(th);
            }
        }
    }
    jclass type = (*env)->GetObjectClass(env, edge);
    (*env)->SetBooleanField(env, edge, (*env)->GetFieldID(env, type, "mValid", "Z"), best >= EDGE_MIN_GRADIENT);
    (*env)->SetDoubleField(env, edge, (*env)->GetFieldID(env, type, "mRho", "D"), bestRho);
    (*env)->SetDoubleField(env, edge, (*env)->GetFieldID(env, type, "mTh", "D"), bestTh);
}

JNIEXPORT jint JNICALL Java_com_evvinex_carevision_CareVision_nativeCylinderLocate(
        JNIEnv *env, jclass type, jint format, jobject buffer, jint size, jboolean portrait, jint width,
        jint height, jobject roiLeft, jobject roiRight, jobject intrinsics, jobject edges) {
    const unsigned char *y = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (y == NULL || roiLeft == NULL || roiRight == NULL || edges == NULL
        || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height) {
        return RESULT_FAILED;
    }
    int viewWidth = portrait ? height : width, viewHeight = portrait ? width : height;
    jclass edgesType = (*env)->GetObjectClass(env, edges);
    jobject left = (*env)->GetObjectField(env, edges, (*env)->GetFieldID(env, edgesType, "mLeftEdge",
            "Lcom/evvinex/carevision/CareVision$CylinderEdge;"));
    jobject right = (*env)->GetObjectField(env, edges, (*env)->GetFieldID(env, edgesType, "mRightEdge",
            "Lcom/evvinex/carevision/CareVision$CylinderEdge;"));
    locate_edge(env, left, y, width, height, portrait, viewWidth, viewHeight, roiLeft);
    locate_edge(env, right, y, width, height, portrait, viewWidth, viewHeight, roiRight);
    return RESULT_SUCCESS;
}
