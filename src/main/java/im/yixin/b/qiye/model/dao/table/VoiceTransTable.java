/*
 * Defines voice_trans, which keeps a speech-to-text result per voice message id, and builds the
 * ContentValues used to insert one. The msgId column is the primary key, so each message has at
 * most one stored result. createTable and onUpgrade share the same statement.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;

/**
 * 语音转文字结果表
 ****/
public class VoiceTransTable extends SQLTable {

    /**
     * Projection used by VoiceTransTableHelper.findAudioMsgText; extra is not read.
     */
    public static String[] selections = new String[]{
            Columns.MSGID, Columns.CONTENT,
    };

    public static final String TABLE_NAME = "voice_trans";

    /**
     * 生成一条语音转文字记录的插入数据，参数为空时返回空数据
     ***/
    public static ContentValues getInsertValues(String msgId, String content) {

        // An empty ContentValues is returned rather than null, so callers can pass it on without a
        // null check.
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(content)) {
            return values;
        }
        values.put(Columns.MSGID, msgId);
        values.put(Columns.CONTENT, content);
        return values;
    }

    public static final class Columns extends SQLTable.BaseColumns {

        public static final String MSGID = "msgId";
        public static final String CONTENT = "content";
        public static final String EXTRA = "extra";

    }

    @Override
    public String createTable() {
        StringBuffer create = new StringBuffer();
        create.append("CREATE TABLE " + " IF NOT EXISTS ")
                .append(getName()).append("(");
        {
            // A second insert for the same message conflicts with the stored row under this key.
            create.append(Columns.MSGID).append(" VARCHAR PRIMARY KEY,");
            create.append(Columns.CONTENT).append(" VARCHAR,");
            create.append(Columns.EXTRA).append(" VARCHAR ");
        }
        create.append(")");
        Logger.log("createtable....." + getName());
        return create.toString();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("appadietable::onupgrade ==" + oldVersion);

        // Versions 0 to 6 create the table; later ones match default and change nothing.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                db.execSQL(createTable());
                break;
            default:
                break;
        }
    }
}
