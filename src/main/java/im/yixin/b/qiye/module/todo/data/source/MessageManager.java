/*
 * Reads and writes the task_message table through AppDbProvider; nothing is cached in memory, so
 * each getMessage query sees the table as it is. onHttpsComplete handles only a successful 2143
 * reply: a message with state 0 is inserted or replaces the row with its id, any other state
 * deletes that row, and the reply's timetag then goes to AccountPrefs. getContentValues and the
 * cursor reader map the same nine columns in both directions, so a column added to one must be
 * added to the other.
 */
package im.yixin.b.qiye.module.todo.data.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.table.TaskMessageTable.Columns;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread task messages, kept in the task_message table. The fetch (2143) stores what the server
 * sends and moves the stored timetag on; a message the server marks read (state 1) leaves the
 * table.
 */
public class MessageManager {

    private MessageManager() {
    }

    static class Inner {
        public static final MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return Inner.instance;
    }

    /** Messages of one type, newest first. */
    public synchronized List<Message> getMessage(int type) {
        List<Message> messages = new ArrayList<>();
        Cursor cursor = new AppDbProvider().query(MatchURI.TASK_UNREAD_MESSAGES, null,
                Columns.TYPE + "=?", new String[]{String.valueOf(type)}, Columns.TIME + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(getMessage(cursor));
            }
            cursor.close();
        }
        return messages;
    }

    public synchronized void onHttpsComplete(HttpTrans trans) {
        // Any other action, or a failed call, leaves table and timetag untouched.
        if (!trans.isSuccess() || trans.getAction() != 2143) {
            return;
        }
        // The fetch hands over the reply's raw result: {"timetag": ..., "messages": [...]}.
        String result = (String) trans.getResData();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject resInfo = JSON.parseObject(result);
        AppDbProvider provider = new AppDbProvider();
        // Without a messages array no rows change, but the timetag below is still saved.
        JSONArray messages = resInfo.getJSONArray("messages");
        if (messages != null) {
            for (Message message : messages.toJavaList(Message.class)) {
                // Every non-zero state deletes, not just 1: a message arriving with state 2 also
                // removes its row, and one never stored is simply not inserted.
                if (message.getState() != 0) {
                    provider.delete(MatchURI.TASK_UNREAD_MESSAGES, Columns.ID + "=?",
                            new String[]{String.valueOf(message.getId())});
                } else {
                    // A message sent again with state 0 replaces its earlier row by id instead of
                    // adding a second one.
                    provider.insertOrReplace(MatchURI.TASK_UNREAD_MESSAGES, getContentValues(message));
                }
            }
        }
        // getLongValue gives 0 when the reply has no timetag, so a missing timetag stores 0.
        AccountPrefs.saveUnreadTaskMessageTimetag(resInfo.getLongValue("timetag"));
    }

    /**
     * Column names must match those read back in getMessage(Cursor), or a stored field reads back
     * empty.
     */
    private static ContentValues getContentValues(Message message) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, message.getId());
        values.put(Columns.CONTENT, message.getContent());
        values.put(Columns.USER_ID, message.getUserId());
        values.put(Columns.TIME, message.getTime());
        values.put(Columns.TASK_ID, message.getTaskId());
        values.put(Columns.OPERATE, message.getOperate());
        values.put(Columns.TASK_CONTENT_TYPE, message.getTaskContentType());
        values.put(Columns.STATE, message.getState());
        values.put(Columns.TYPE, message.getType());
        return values;
    }

    /**
     * Reads the row under the cursor only; the caller moves the cursor and closes it.
     */
    private static Message getMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
        message.setContent(cursor.getString(cursor.getColumnIndex(Columns.CONTENT)));
        message.setUserId(cursor.getLong(cursor.getColumnIndex(Columns.USER_ID)));
        message.setTime(cursor.getLong(cursor.getColumnIndex(Columns.TIME)));
        message.setTaskId(cursor.getLong(cursor.getColumnIndex(Columns.TASK_ID)));
        message.setOperate(cursor.getInt(cursor.getColumnIndex(Columns.OPERATE)));
        message.setTaskContentType(cursor.getInt(cursor.getColumnIndex(Columns.TASK_CONTENT_TYPE)));
        message.setState(cursor.getInt(cursor.getColumnIndex(Columns.STATE)));
        message.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
        return message;
    }
}
