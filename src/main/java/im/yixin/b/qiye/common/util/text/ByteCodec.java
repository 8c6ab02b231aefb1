package im.yixin.b.qiye.common.util.text;

import android.util.Base64;

/**
 * The encoding of the web pages' bridge calls: Base64 text (standard or URL-safe alphabet).
 */
public class ByteCodec {

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}
