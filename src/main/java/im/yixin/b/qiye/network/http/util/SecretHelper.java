package im.yixin.b.qiye.network.http.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body encryption of the app's API.
 * <ul>
 * <li>calculateKey(key, unique): lower-case hex MD5 of key + unique (32 characters), one key per
 * request.</li>
 * <li>encrypt/decrypt: AES/CBC/PKCS5Padding; the 32 characters of that key are the AES-256 key,
 * its first 16 characters the IV; the cipher text travels as standard Base64 without line
 * breaks.</li>
 * </ul>
 * Failures give null, which the callers treat as an empty body.
 */
public class SecretHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String calculateKey(final String key, final String unique) {
        String src = (key == null ? "" : key) + (unique == null ? "" : unique);
        return md5Hex(src.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(final String key, final String content) {
        if (key == null || content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), ivSpec(key));
            byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return base64Encode(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(final String key, final String content) {
        if (key == null || content == null || content.length() == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), ivSpec(key));
            byte[] out = cipher.doFinal(Base64.getDecoder().decode(content.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String base64Encode(final byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(data);
    }

    static SecretKeySpec keySpec(final String key) {
        return new SecretKeySpec(padKey(key, 32), "AES");
    }

    static IvParameterSpec ivSpec(final String key) {
        return new IvParameterSpec(padKey(key, 16));
    }

    /**
     * The first n bytes of the key's UTF-8 form, zero-padded when the key is shorter.
     */
    static byte[] padKey(final String key, final int n) {
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[n];
        System.arraycopy(src, 0, out, 0, Math.min(n, src.length));
        return out;
    }

    static String md5Hex(final byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(final byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
