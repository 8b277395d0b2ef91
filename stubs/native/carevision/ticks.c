/*
 * Stand-in for the app's native CareVision library (libcarevision.so), which is not in the
 * sources: a plain C replacement of the calls the scanner makes, built by src/build/native.sh.
 * This file: the tick counter (CareVision.getTickCount / getTickFrequency), in nanoseconds.
 */
#include <jni.h>
#include <time.h>

JNIEXPORT jlong JNICALL Java_com_evvinex_carevision_CareVision_getTickCount(JNIEnv *env, jclass type) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (jlong) now.tv_sec * 1000000000LL + now.tv_nsec;
}

JNIEXPORT jdouble JNICALL Java_com_evvinex_carevision_CareVision_getTickFrequency(JNIEnv *env, jclass type) {
    return 1e9;
}
