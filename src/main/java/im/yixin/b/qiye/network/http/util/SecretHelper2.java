package im.yixin.b.qiye.network.http.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decryption of replies to signed GET addresses (FNSignGetHttpsTrans). Those replies come back in a
 * URL: the cipher text is URL-safe Base64 (with or without padding) of the same
 * AES/CBC/PKCS5Padding scheme as SecretHelper, keyed the same way.
 */
public class SecretHelper2 {

    public static String decrypt(final String key, final String content) {
        if (key == null || content == null || content.length() == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretHelper.keySpec(key), SecretHelper.ivSpec(key));
            byte[] out = cipher.doFinal(Base64.getUrlDecoder().decode(content.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
