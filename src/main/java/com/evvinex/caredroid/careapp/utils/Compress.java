/*
 * Writes a list of files into one zip archive at a given path. The constructor only stores the
 * inputs, and compress then streams each file into the archive in list order.
 */
package com.evvinex.caredroid.careapp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

    private static final int BUFFER = 2048;
    private List<String> filePaths;
    private String outputPath;

    public Compress(List<String> filePaths, String zipFilePath) {
        this.filePaths = filePaths;
        this.outputPath = zipFilePath;
    }

    public final void compress() {
        try {
            BufferedInputStream bufferedInputStream = null;
            FileOutputStream fileOutputStream = new FileOutputStream(this.outputPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < filePaths.size(); i++) {
                new StringBuilder("Adding: ").append(filePaths.get(i));
                FileInputStream fileInputStream = new FileInputStream(filePaths.get(i));
                bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                // Each entry is named after the text following the last '/', so folder structure
                // is dropped.
                ZipEntry zipEntry = new ZipEntry(filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1));
                // Two inputs with the same file name give a duplicate entry name, which makes
                // ZipOutputStream throw and stops the loop.
                zipOutputStream.putNextEntry(zipEntry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, BUFFER))
                        != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                bufferedInputStream.close();
            }

            // Closing writes the archive's central directory; without it the file is not a
            // readable zip.
            zipOutputStream.close();

        } catch (Exception e) {
            // Failures are only printed, so callers get no sign that the archive is incomplete.
            e.printStackTrace();
        }
    }
}
