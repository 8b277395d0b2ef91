/*
 * Static helpers for creating directories and timestamp-named files, reading file extensions,
 * deleting directory trees and collecting files recursively while skipping a name prefix.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class FileUtilsExt {

    private FileUtilsExt() {

    }

    /**
     * The name is the current time in milliseconds plus the extension, e.g. "1234567.jpg"; only
     * the directory is created, not the file itself.
     */
    public static  File createTimestampedFile(String path, String extension) {

        Calendar c = Calendar.getInstance();
        String name = c.getTimeInMillis() + "." + extension;
        File dir = ensureDirectory(path);
        File file = new File(dir, name);
        return file;
    }

    public static File ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the returned File may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static String getFileExtension(String filename) {

        String ext = "";

        try {
            // lastIndexOf returns -1 when there is no dot, so "README" gives "README" and
            // "a.tar.gz" gives "gz"; a null name throws inside the try and yields "".
            ext = filename.substring(filename.lastIndexOf(".") + 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ext;
    }

    /**
     * Children are always deleted; the recursive flag controls only whether dir itself is removed,
     * so false empties the directory and keeps it.
     */
    public static void deleteRecursive(File dir, boolean recursive) {

        if (dir.isDirectory()) {

            File[] children = dir.listFiles();

            if (children != null) {

                for (File child : children) {
                    deleteRecursive(child, true);
                }
            }
        }

        if (recursive) {
            dir.delete();
        }
    }

    public static void clearDirectory(File directory) throws IOException {

        FileUtilsExt.deleteContents(directory, null);
    }

    public static void deleteContents(File directory, FileFilter filter) throws IOException {

        File[] files = directory.listFiles();

        if (files == null) {
            // either dir does not exist or is not a directory
            throw new IllegalArgumentException("not a directory: " + directory);
        }

        for (File file : files) {

            // A subdirectory the filter rejects is not emptied, so its delete below fails unless
            // it is already empty, and the IOException stops the walk.
            if (file.isDirectory() && (filter == null || filter.accept(file))) {
                FileUtilsExt.deleteContents(file, filter); // recurse
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    public static void collectFiles(File path, List<File> files, String excluded) {

        if (!path.isDirectory()) {
            return;
        }

        // Skip directories whose name starts with the excluded prefix
        if (TextUtils.isEmpty(excluded) || !path.getName().startsWith(excluded)) {

            File[] children = path.listFiles();

            if (children != null) {

                for (File child : children) {

                    if (!child.isDirectory()) {

                        // Only add child file if it matches filters
                        boolean matches = true;
                        if (matches && !TextUtils.isEmpty(excluded)) {
                            matches = !child.getName().startsWith(excluded);
                        }
                        if (matches) {
                            files.add(child);
                        }
                    }

                    // Called for every child; for plain files the isDirectory check at the top
                    // returns at once.
                    collectFiles(child, files, excluded);
                }
            }
        }
    }
}
