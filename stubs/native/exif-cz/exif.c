/*
 * Stand-in for the EXIF helper library (libexif-cz.so) that CareVision loads before its own: a
 * plain C replacement, built by src/build/native.sh.
 * nativeExifAddComment(path, orientation, width, height, comment): writes an EXIF block (APP1)
 * into the JPEG file at path, right after its start marker, in place of an EXIF block it held:
 * the orientation, the pixel width and height and the comment as the user comment.
 * Returns 0 (RESULT_CS_SUCCESS) or -1.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Writes a little-endian 16 or 32 bit value. */
static unsigned char *put16(unsigned char *p, unsigned value) {
    p[0] = value & 0xff;
    p[1] = (value >> 8) & 0xff;
    return p + 2;
}

static unsigned char *put32(unsigned char *p, unsigned long value) {
    p = put16(p, value & 0xffff);
    return put16(p, (value >> 16) & 0xffff);
}

/* An IFD entry whose value fits in its 4 bytes (SHORT = 3, LONG = 4) or is found at offset. */
static unsigned char *entry(unsigned char *p, unsigned tag, unsigned kind, unsigned long count,
                            unsigned long value) {
    p = put16(p, tag);
    p = put16(p, kind);
    p = put32(p, count);
    if (kind == 3) {
        p = put16(p, value);
        return put16(p, 0);
    }
    return put32(p, value);
}

/* The APP1 segment (marker, length, "Exif\0\0", TIFF data); returns its size or 0. */
static size_t exif_segment(unsigned char *out, size_t room, int orientation, int width, int height,
                           const char *comment) {
    size_t length = strlen(comment);
    /* TIFF header 8, IFD0 2 + 2 * 12 + 4, Exif IFD 2 + 3 * 12 + 4, comment 8 + length */
    size_t tiff = 8 + 30 + 42 + 8 + length;
    if (4 + 6 + tiff > room || 2 + 6 + tiff > 0xffff) {
        return 0;
    }
    unsigned char *p = out;
    *p++ = 0xff;
    *p++ = 0xe1;
    *p++ = ((2 + 6 + tiff) >> 8) & 0xff;
    *p++ = (2 + 6 + tiff) & 0xff;
    memcpy(p, "Exif\0\0", 6);
    p += 6;
    unsigned char *start = p;
    memcpy(p, "II*\0", 4);
    p = put32(p + 4, 8);
    p = put16(p, 2);
    p = entry(p, 0x0112, 3, 1, orientation);
    p = entry(p, 0x8769, 4, 1, 8 + 30);
    p = put32(p, 0);
    p = put16(p, 3);
    p = entry(p, 0x9286, 7, 8 + length, 8 + 30 + 42);
    p = entry(p, 0xa002, 4, 1, width);
    p = entry(p, 0xa003, 4, 1, height);
    p = put32(p, 0);
    memcpy(p, "ASCII\0\0\0", 8);
    memcpy(p + 8, comment, length);
    return 4 + 6 + (p + 8 + length - start);
}

static unsigned char *read_file(const char *path, size_t *size) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    long length = ftell(file);
    fseek(file, 0, SEEK_SET);
    unsigned char *data = length > 0 ? malloc(length) : NULL;
    if (data != NULL && fread(data, 1, length, file) != (size_t) length) {
        free(data);
        data = NULL;
    }
    fclose(file);
    *size = length;
    return data;
}

static int add_comment(const char *path, int orientation, int width, int height, const char *comment) {
    size_t size;
    unsigned char *jpeg = read_file(path, &size);
    if (jpeg == NULL || size < 4 || jpeg[0] != 0xff || jpeg[1] != 0xd8) {
        free(jpeg);
        return -1;
    }
    size_t rest = 2;
    /* an EXIF block already right after the start marker is replaced */
    if (jpeg[2] == 0xff && jpeg[3] == 0xe1 && size > 10 && memcmp(jpeg + 6, "Exif\0\0", 6) == 0) {
        rest = 4 + ((jpeg[4] << 8) | jpeg[5]) - 2 + 2;
    }
    unsigned char segment[0x10000];
    size_t length = exif_segment(segment, sizeof segment, orientation, width, height, comment);
    int result = -1;
    FILE *file = length > 0 && rest <= size ? fopen(path, "wb") : NULL;
    if (file != NULL) {
        int written = fwrite(jpeg, 1, 2, file) == 2 && fwrite(segment, 1, length, file) == length
                      && fwrite(jpeg + rest, 1, size - rest, file) == size - rest;
        result = fclose(file) == 0 && written ? 0 : -1;
    }
    free(jpeg);
    return result;
}

JNIEXPORT jint JNICALL Java_com_evvinex_carevision_CareVision_nativeExifAddComment(
        JNIEnv *env, jclass type, jstring path, jint orientation, jint width, jint height, jstring comment) {
    if (path == NULL || comment == NULL) {
        return -1;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    const char *text = (*env)->GetStringUTFChars(env, comment, NULL);
    int result = add_comment(file, orientation, width, height, text);
    (*env)->ReleaseStringUTFChars(env, comment, text);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return result;
}
