package im.yixin.b.qiye.module.webview.Validation;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.util.SecretHelper;

/**
 * Turns the uids the js bridge hands to web pages into openids and back. An openid is the uid
 * encrypted (AES, SecretHelper) with a key tied to the signed-in account, written in URL-safe
 * base64 so pages can put it in a query.
 */
public class JssdkSecurity {

    private static String key() {
        return SecretHelper.calculateKey("jssdk", AppState.getAccount());
    }

    /** The openid of a uid; "" for an empty uid. */
    public static String encryptUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String encrypted = SecretHelper.encrypt(key(), uid);
        if (encrypted == null) {
            return "";
        }
        String openid = encrypted.replace('+', '-').replace('/', '_');
        int end = openid.length();
        while (end > 0 && openid.charAt(end - 1) == '=') {
            end--;
        }
        return openid.substring(0, end);
    }

    /** The uid behind an openid; "" when it is empty or not one of ours. */
    public static String decryptOpenid(String openid) {
        if (TextUtils.isEmpty(openid)) {
            return "";
        }
        StringBuilder base64 = new StringBuilder(openid.trim().replace('-', '+').replace('_', '/'));
        while (base64.length() % 4 != 0) {
            base64.append('=');
        }
        String uid = SecretHelper.decrypt(key(), base64.toString());
        return uid == null ? "" : uid;
    }
}
