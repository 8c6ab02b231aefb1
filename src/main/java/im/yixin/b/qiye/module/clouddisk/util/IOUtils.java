/*
 * Reads a stream to its end into memory, as bytes or as UTF-8 text; the stream is never closed
 * here.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream into memory.
 */
public class IOUtils {

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Loops until read reports end of stream with -1, appending each chunk of up to 4096
        // bytes.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /** The stream's bytes as UTF-8 text. */
    public static String toString(InputStream input) throws IOException {
        return new String(toByteArray(input), StandardCharsets.UTF_8);
    }
}
