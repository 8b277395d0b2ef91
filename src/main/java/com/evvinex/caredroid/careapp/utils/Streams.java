/*
 * Reads a Reader to its end in 1024-character chunks, returns the text as a String, and closes the
 * reader whether the read succeeds or throws.
 */
package com.evvinex.caredroid.careapp.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public class Streams {
    public static String readToString(Reader reader) throws IOException {
        try {
            final StringWriter writer = new StringWriter();
            final int BUFFER_SIZE = 1024;
            char[] buffer = new char[BUFFER_SIZE];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } finally {
            reader.close();
        }
    }


}
