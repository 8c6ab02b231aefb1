package im.yixin.b.qiye.network.http.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signatures of the app's API: lower-case hex SHA-1 over the parts joined in order (a null part
 * counts as empty).
 */
public class DigestHelper {

    /**
     * Request/response sign: key + time (seconds) + unique + body.
     */
    public static String getSign(final String key, final String time, final String unique, final String body) {
        return sha1Hex(join(key, time, unique, body));
    }

    /**
     * Sign appended to web-app addresses: key + timestamp (milliseconds) + base64 uid.
     */
    public static String getURLSign(final String key, final String timestamp, final String uid) {
        return sha1Hex(join(key, timestamp, uid));
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private static String sha1Hex(final String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return SecretHelper.toHex(md.digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
