/*
 * Stand-in for the EXIF helper library (libexif-cz.so) that CareVision loads before its own: a
 * plain C replacement, built by src/build/native.sh.
 */
#include <jni.h>
