/*
 * Stores the bound mobile number and its country code in both AccountPrefs and AppState, keeping
 * the two in step.
 */
package im.yixin.b.qiye.module.login.session;

import android.text.TextUtils;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;

public class LoginAccountSaver {

    public static void saveLoginAccount(String countryCode, String phone) {
        // A null or blank phone clears the number and falls back to code "86", whatever
        // countryCode was passed.
        if (phone == null || TextUtils.isEmpty(phone.trim())) {
            AccountPrefs.setBindMobile("");
            AccountPrefs.setCode("86");
            AppState.setPhone("");
            AppState.setCountryCode("86");
        } else {
            AccountPrefs.setBindMobile(phone);
            AccountPrefs.setCode(countryCode);
            AppState.setPhone(phone);
            AppState.setCountryCode(countryCode);
        }
    }
}
