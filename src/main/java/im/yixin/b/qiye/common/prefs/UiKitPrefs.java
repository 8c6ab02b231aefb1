/*
 * Stores UI kit settings in a preferences file named "UIKit." plus the current account, so each
 * account keeps its own values; earphone mode defaults to true when nothing is stored.
 */
package im.yixin.b.qiye.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.nim.NimKit;

public class UiKitPrefs {

    public static void setEarphoneMode(boolean isEarphone) {
        writeBoolean("KEY_EARPHONE_MODE", isEarphone);
    }

    public static boolean isEarphoneMode() {
        return readBoolean("KEY_EARPHONE_MODE", true);
    }

    private static boolean readBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    private static void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    static SharedPreferences getPreferences() {
        // The file is resolved on every read and write, so a change of account switches files.
        return AppState.getContext().getSharedPreferences("UIKit." + NimKit.getAccount(), Context.MODE_PRIVATE);
    }
}
