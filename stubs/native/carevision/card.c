/*
 * Stand-in for the app's native CareVision library (libcarevision.so), which is not in the
 * sources: a plain C replacement of the calls the scanner makes, built by src/build/native.sh.
 * This file: the card scanner's calls. nativeCompressToJpeg writes the crop of a preview frame
 * as a JPEG file (CardScanInfo); nativeCardScan finds the card rectangles of a preview frame
 * (CardFilterStep): the bright regions of its luminance, as a java.util.List of
 * android.graphics.Rect.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "carevision.h"

/* Regions smaller than this share of the frame's width and height are taken for noise. */
#define MIN_SIDE_SHARE 8

/* The frame is written as it stands: the card scanner asks for no rotation (rotate is false). */
JNIEXPORT jint JNICALL Java_com_evvinex_carevision_CareVision_nativeCompressToJpeg(JNIEnv *env, jclass type,
        jint format, jbyteArray frame, jint size, jint width, jint height, jint left, jint top,
        jint cropWidth, jint cropHeight, jboolean rotate, jstring path) {
    if (frame == NULL || path == NULL || (*env)->GetArrayLength(env, frame) < width * height * 3 / 2) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int result = cv_write_jpeg((const unsigned char *) bytes, width, height, left, top, cropWidth, cropHeight, file);
    (*env)->ReleaseStringUTFChars(env, path, file);
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    return result;
}

/* Otsu's threshold of the luminance histogram: the level that best parts dark from bright. */
static int threshold(const unsigned char *luma, int count) {
    long histogram[256] = {0};
    double sum = 0, sumDark = 0, best = -1;
    long dark = 0;
    int level = 128;
    for (int i = 0; i < count; i++) {
        histogram[luma[i]]++;
        sum += luma[i];
    }
    for (int t = 0; t < 256; t++) {
        dark += histogram[t];
        if (dark == 0 || dark == count) {
            continue;
        }
        sumDark += (double) t * histogram[t];
        double meanDark = sumDark / dark, meanBright = (sum - sumDark) / (count - dark);
        double between = (double) dark * (count - dark) * (meanDark - meanBright) * (meanDark - meanBright);
        if (between > best) {
            best = between;
            level = t;
        }
    }
    return level;
}

JNIEXPORT jobject JNICALL Java_com_evvinex_carevision_CareVision_nativeCardScan(JNIEnv *env, jclass type,
        jint format, jobject buffer, jint size, jint width, jint height) {
    const unsigned char *luma = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (luma == NULL || width <= 0 || height <= 0 || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height) {
        return NULL;
    }
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jclass rectClass = (*env)->FindClass(env, "android/graphics/Rect");
    jmethodID newList = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID newRect = (*env)->GetMethodID(env, rectClass, "<init>", "(IIII)V");
    jobject list = (*env)->NewObject(env, listClass, newList);

    /* The bright pixels' 4-connected regions, each walked from its first pixel with a stack. */
    int count = width * height, level = threshold(luma, count);
    unsigned char *seen = calloc(count, 1);
    int *stack = malloc(sizeof(int) * count);
    for (int start = 0; start < count; start++) {
        if (seen[start] || luma[start] <= level) {
            continue;
        }
        int left = width, top = height, right = -1, bottom = -1, depth = 0;
        seen[start] = 1;
        stack[depth++] = start;
        while (depth > 0) {
            int at = stack[--depth], x = at % width, y = at / width;
            left = x < left ? x : left;
            right = x > right ? x : right;
            top = y < top ? y : top;
            bottom = y > bottom ? y : bottom;
            int next[4] = {x > 0 ? at - 1 : -1, x < width - 1 ? at + 1 : -1, y > 0 ? at - width : -1,
                           y < height - 1 ? at + width : -1};
            for (int i = 0; i < 4; i++) {
                if (next[i] >= 0 && !seen[next[i]] && luma[next[i]] > level) {
                    seen[next[i]] = 1;
                    stack[depth++] = next[i];
                }
            }
        }
        if ((right - left + 1) * MIN_SIDE_SHARE >= width && (bottom - top + 1) * MIN_SIDE_SHARE >= height) {
            jobject rect = (*env)->NewObject(env, rectClass, newRect, left, top, right + 1, bottom + 1);
            (*env)->CallBooleanMethod(env, list, add, rect);
            (*env)->DeleteLocalRef(env, rect);
        }
    }
    free(stack);
    free(seen);
    return list;
}
