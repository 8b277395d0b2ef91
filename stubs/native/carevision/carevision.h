/*
 * Stand-in for the app's native CareVision library: what its C files share.
 */
#ifndef CAREVISION_H
#define CAREVISION_H

/* The value brought within [low, high]. */
static inline int clamp(int value, int low, int high) {
    return value < low ? low : value > high ? high : value;
}

/*
 * Writes the crop (left, top, cropWidth x cropHeight, clamped to the frame) of an NV21 camera
 * frame of width x height as a JPEG file at path. Returns 0 (RESULT_CS_SUCCESS) or -1.
 */
int cv_write_jpeg(const unsigned char *frame, int width, int height, int left, int top,
                  int cropWidth, int cropHeight, const char *path);

#endif
