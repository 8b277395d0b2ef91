/*
 * Stand-in for the app's native CareVision library: an NV21 camera frame's crop written as a
 * JPEG file, handed to libjpeg.
 */
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>
#include "carevision.h"

int cv_write_jpeg(const unsigned char *frame, int width, int height, int left, int top,
                  int cropWidth, int cropHeight, const char *path) {
    int x0 = clamp(left, 0, width), y0 = clamp(top, 0, height);
    int x1 = clamp(left + cropWidth, 0, width), y1 = clamp(top + cropHeight, 0, height);
    if (frame == NULL || x1 <= x0 || y1 <= y0) {
        return -1;
    }
    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return -1;
    }
    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    cinfo.err = jpeg_std_error(&jerr);
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, file);
    cinfo.image_width = x1 - x0;
    cinfo.image_height = y1 - y0;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_YCbCr;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, 90, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    JSAMPLE *row = malloc(3 * (x1 - x0));
    const unsigned char *chroma = frame + width * height;
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            /* NV21: full-size Y plane, then V and U interleaved at half size */
            const unsigned char *vu = chroma + (y / 2) * width + (x / 2) * 2;
            JSAMPLE *pixel = row + 3 * (x - x0);
            pixel[0] = frame[y * width + x];
            pixel[1] = vu[1];
            pixel[2] = vu[0];
        }
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    free(row);
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    fclose(file);
    return 0;
}
