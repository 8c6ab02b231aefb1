/*
 * Defines the SQLite table app_aide_msg, with one row per message keyed by its uuid. createTable
 * builds the CREATE statement, onUpgrade runs it for the lowest version numbers, and
 * getAppAideBeanValues turns an IMMessage plus its AppAideInfo into a row. formsToString
 * serializes the form list to JSON array text for that row.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.res.AppAideInfo;

import java.util.List;

public class AppAideTable extends SQLTable {
    public static final String TABLE_NAME = "app_aide_msg";

    public static final class Columns extends SQLTable.BaseColumns {
        public static final String APPID = "appId";
        public static final String APP_NAME = "appName";
        public static final String CONTENT = "content";
        public static final String EXTRA = "extra";
        public static final String FORM = "form";
        public static final String HEAD_TITLE = "headTitle";
        public static final String IMG = "img";
        public static final String MSGID = "msgId";
        public static final String TIME = "time";
        public static final String URL = "url";
    }

    @Override // im.yixin.b.qiye.model.dao.table.SQLTable
    public String getName() {
        return TABLE_NAME;
    }

    @Override // im.yixin.b.qiye.model.dao.table.SQLTable
    public String createTable() {
        Logger.log("createtable....." + getName());
        StringBuffer stringBuffer = new StringBuffer();
        // Column names are written here as literals instead of the Columns constants, so the two
        // must be kept in step by hand. IF NOT EXISTS makes a repeated run a no-op. Under SQLite
        // affinity rules VARCHAR columns get TEXT affinity, while the LONG type of time gets
        // NUMERIC affinity.
        stringBuffer.append("CREATE TABLE  IF NOT EXISTS ").append(getName()).append("(").append("msgId").append(" VARCHAR PRIMARY KEY,").append("appId").append(" VARCHAR,").append("appName").append(" VARCHAR,").append("headTitle").append(" VARCHAR,").append("img").append(" VARCHAR,").append("content").append(" INTEGER,").append("url").append(" VARCHAR,").append("form").append(" VARCHAR,").append("time").append(" LONG,").append("extra").append(" VARCHAR )");
        return stringBuffer.toString();
    }

    public static String[] createIDs() {
        return new String[0];
    }

    public static void reInsertAppAideData(SQLiteDatabase database, int i, int i2) {
    }

    @Override // im.yixin.b.qiye.model.dao.table.SQLTable
    public void onUpgrade(SQLiteDatabase database, int i, int i2) {
        Logger.log("appadietable::onupgrade ==" + i);
        // The table is created only when i is 0 or 1; any other value leaves the database
        // untouched here.
        if (i == 0 || i == 1) {
            database.execSQL(createTable());
        }
    }

    public static ContentValues getAppAideBeanValues(IMMessage message, AppAideInfo appAideInfo) {
        ContentValues contentValues = new ContentValues();
        // If either argument is null the returned ContentValues is empty. extra is never set, so
        // it is NULL in an inserted row.
        if (appAideInfo != null && message != null) {
            // msgId is the primary key, so two rows for the same message uuid collide.
            contentValues.put("msgId", message.getUuid());
            contentValues.put("time", Long.valueOf(message.getTime()));
            contentValues.put("appId", appAideInfo.getAppId());
            contentValues.put("appName", appAideInfo.getTitle());
            contentValues.put("headTitle", appAideInfo.getHeadTitle());
            contentValues.put("img", appAideInfo.getImg());
            contentValues.put("content", appAideInfo.getContent());
            contentValues.put("url", appAideInfo.getMobileUrl());
            contentValues.put("form", formsToString(appAideInfo.getForm()));
        }
        return contentValues;
    }

    public static String formsToString(List<String> list) {
        return JSONArray.toJSONString(list);
    }
}
