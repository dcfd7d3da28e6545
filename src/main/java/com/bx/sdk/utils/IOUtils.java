/*
 * Reads an input stream to its end and returns every byte it produced as one array, copying
 * through a 4096-byte buffer.
 */
package com.bx.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] bytesFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at end of stream, and each write copies just len bytes because a
        // read may fill only part of the buffer.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
