package im.yixin.b.qiye.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.work.model.AppGroupItem;

/**
 * The work panel's apps as last fetched (JSON) and the order the user gave their groups.
 */
public class AppPreferences {
    private static final String FILE = "app_prefs";

    private static SharedPreferences prefs() {
        return AppState.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getAppList() {
        return prefs().getString("APP_LIST", null);
    }

    public static void setAppList(String json) {
        prefs().edit().putString("APP_LIST", json).apply();
    }

    public static void setBizContactUpdateTime(long time) {
        prefs().edit().putLong("BIZ_CONTACT_UPDATE_TIME", time).apply();
    }

    /** The groups in the user's order, as a JSON array. */
    public static String getAppGroupSort() {
        return prefs().getString("APP_GROUP_SORT", null);
    }

    public static void saveAppGroupSort(List<AppGroupItem> groups) {
        prefs().edit().putString("APP_GROUP_SORT", JSON.toJSONString(groups)).apply();
    }
}
