/*
 * Computes MD5 digests and writes them as lower-case hex for byte arrays, UTF-8 text and file
 * content. Every public path gets a fresh instance from md5Digest and formats through hex, so
 * results from md5, hash and getFileMd5 compare directly; checkMd5 builds on getFileMd5.
 */
package im.yixin.b.qiye.common.util.hash;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

    /**
     * A new instance per call means no digest state is shared between calls or threads; MD5 is a
     * required algorithm on Java platforms, so the catch only turns the checked exception into an
     * unchecked one.
     */
    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two digits per byte, high nibble first; masking with 0xf drops sign extension, e.g.
            // byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** MD5 of the bytes. */
    public static String md5(byte[] bytes) {
        return hex(md5Digest().digest(bytes));
    }

    /** MD5 of the text (UTF-8); "" for null. */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 of the file's content, or null when it can't be read. */
    public static String getFileMd5(String path) {
        if (path == null) {
            return null;
        }
        MessageDigest digest = md5Digest();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Hashes in 8 KB chunks so a large file is never loaded whole; only the n bytes
            // actually read reach the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // read already done
                }
            }
        }
    }

    /** The file's MD5 equals md5 (case ignored). */
    public static boolean checkMd5(String md5, String path) {
        String actual = getFileMd5(path);
        // Only the expected value is trimmed; a null expected value or an unreadable file gives
        // false.
        return actual != null && md5 != null && actual.equalsIgnoreCase(md5.trim());
    }
}
