/*
 * Copies a stream to its end in 1 KB chunks, writing only the bytes each read returned; neither
 * stream is closed here.
 */
package com.belronix.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
