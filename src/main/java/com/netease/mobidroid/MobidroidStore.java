/*
 * Persists event and session state in a local SQLite file through one shared connection. A
 * single-row information table holds keys, counters, flags and JSON, the events table queues event
 * JSON, and head_metrics holds one header per upload batch. Events arrive unlinked,
 * linkEventsToMetrics stamps them with a header id from insertHeadMetrics, getPendingJson joins
 * headers and events in batch order, and clearEventsAndHeadMetrics drops the linked ones. The
 * nested helper creates the schema at version 4 and upgrades older files step by step.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobidroid.log.Logger;

import java.io.File;

public class MobidroidStore {
    /**
     * These are the column names of the single information row, and each getter or setter below
     * reads or writes one of them.
     */
    private static final String COLUMN_NAME_APP_KEY = "app_key";
    private static final String COLUMN_NAME_USER_ID = "user_id";
    private static final String COLUMN_NAME_LAST_CLOSE_EVENT_JSON = "last_close_event_json";
    private static final String COLUMN_NAME_LAST_SESSION_START = "last_session_start";
    private static final String COLUMN_NAME_LAST_SESSION_NUM = "last_session_num";
    private static final String COLUMN_NAME_LAST_UPLOAD_NUM = "last_upload_num";
    private static final String COLUMN_NAME_PERSISTED_TIME = "persisted_time";
    private static final String COLUMN_NAME_ACTIVATED = "activated";
    private static final String COLUMN_NAME_APP_ACTIVATED = "app_activated";
    private static final String COLUMN_NAME_SUPER_PROPERTIES = "super_properties";

    private SQLiteDatabase database;
    /**
     * One store per process, created under the class lock. deleteDatabase resets it so that the
     * next getInstance opens a new connection.
     */
    private static volatile MobidroidStore instance = null;

    public static MobidroidStore getInstance(Context context) {
        MobidroidStore result;
        synchronized (MobidroidStore.class) {
            if (instance == null) {
                synchronized (MobidroidStore.class) {
                    if (instance == null) {
                        instance = new MobidroidStore(context);
                    }
                }
            }
            result = instance;
        }
        return result;
    }

    /**
     * Closes the shared connection and removes the file. This object must not be used afterwards,
     * because its database is closed.
     */
    boolean deleteDatabase(Context context) {
        synchronized (MobidroidStore.class) {
            instance = null;
            this.database.close();
            return context.deleteDatabase("mobidroid.sqlite");
        }
    }

    /**
     * getWritableDatabase first runs DatabaseHelper.onCreate or onUpgrade when the file is new or
     * older than version 4.
     */
    private MobidroidStore(Context context) {
        this.database = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * These three wrap the platform transaction calls so callers can batch several writes;
     * endTransaction commits only if setTransactionSuccessful was called in between.
     */
    void beginTransaction() {
        this.database.beginTransaction();
    }

    void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    void endTransaction() {
        this.database.endTransaction();
    }

    String getAppKey() {
        String str = null;
        // The information table holds one row, inserted on creation, so the first row is the only
        // row; null is returned if that row is absent.
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_APP_KEY}, null, null, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                str = query.getString(0);
            }
            query.close();
        }
        return str;
    }

    boolean setAppKey(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_APP_KEY, str);
        // There is no where clause, so the update touches the single information row, and a false
        // result means that row is missing.
        return this.database.update("information", contentValues, null, null) > 0;
    }

    String getUserId() {
        String str = null;
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_USER_ID}, null, null, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                str = query.getString(0);
            }
            query.close();
        }
        return str;
    }

    boolean setUserId(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_USER_ID, str);
        return this.database.update("information", contentValues, null, null) > 0;
    }

    long getDatabaseSize() {
        File file = new File(this.database.getPath());
        // File.length is 0 when the file does not exist.
        return 0 + file.length();
    }

    String getLastCloseEventJson() {
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_LAST_CLOSE_EVENT_JSON}, null, null, null, null, null);
        String str = null;
        if (query != null) {
            if (query.moveToFirst()) {
                str = query.getString(0);
            }
            query.close();
        }
        // Reading consumes the value: the column is cleared so the same close-event JSON is
        // returned only once.
        setLastCloseEventJson(null);
        return str;
    }

    boolean setLastCloseEventJson(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_LAST_CLOSE_EVENT_JSON, str);
        return this.database.update("information", contentValues, null, null) > 0;
    }

    boolean insertEvent(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("json_str", str);
        // New events have a NULL metrics_id, which marks them as not yet assigned to an upload
        // batch.
        return this.database.insert("events", null, contentValues) != -1;
    }

    long getEventCount() {
        // Counts every event row, linked or not, unlike countEventsWithoutMetrics.
        return DatabaseUtils.queryNumEntries(this.database, "events");
    }

    long getLastSessionStart() {
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_LAST_SESSION_START}, null, null, null, null, null);
        long j = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                j = query.getLong(0);
            }
            query.close();
        }
        return j;
    }

    boolean setLastSessionStart(long j) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_LAST_SESSION_START, Long.valueOf(j));
        return ((long) this.database.update("information", contentValues, null, null)) > 0;
    }

    long incrementLastSessionNum() {
        // The increment and the read run in one transaction, so the returned number is the value
        // just written; starting from 0, the first call returns 1.
        this.database.beginTransaction();
        long j = 0;
        try {
            this.database.execSQL("UPDATE information SET last_session_num = (last_session_num + 1)");
            Cursor query = this.database.query("information", new String[]{COLUMN_NAME_LAST_SESSION_NUM}, null, null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    j = query.getLong(0);
                }
                query.close();
            }
            this.database.setTransactionSuccessful();
            return j;
        } finally {
            this.database.endTransaction();
        }
    }

    long countEventsWithoutMetrics() {
        // Counts the events still waiting for a batch, meaning those inserted since the last
        // linkEventsToMetrics.
        Cursor rawQuery = this.database.rawQuery("select count(*) from events where metrics_id is NULL", null);
        long j = 0;
        if (rawQuery != null) {
            if (rawQuery.moveToFirst()) {
                j = rawQuery.getLong(0);
            }
            rawQuery.close();
        }
        return j;
    }

    long incrementLastUploadNum() {
        // Same pattern as incrementLastSessionNum, applied to the upload counter.
        this.database.beginTransaction();
        long j = 0;
        try {
            this.database.execSQL("UPDATE information SET last_upload_num = (last_upload_num + 1)");
            Cursor query = this.database.query("information", new String[]{COLUMN_NAME_LAST_UPLOAD_NUM}, null, null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    j = query.getLong(0);
                }
                query.close();
            }
            this.database.setTransactionSuccessful();
            return j;
        } finally {
            this.database.endTransaction();
        }
    }

    long getPersistedTime() {
        // Returns the creation time in seconds that DatabaseHelper.onCreate writes.
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_PERSISTED_TIME}, null, null, null, null, null);
        long j = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                j = query.getLong(0);
            }
            query.close();
        }
        return j;
    }

    long insertHeadMetrics(String str, long j) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("json_str", str);
        contentValues.put("upload_num", Long.valueOf(j));
        // Returns the new row's metrics_id, or -1 on failure; that id is the value
        // linkEventsToMetrics expects.
        return this.database.insert("head_metrics", null, contentValues);
    }

    boolean linkEventsToMetrics(long j) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("metrics_id", Long.valueOf(j));
        // Assigns the batch id to every unlinked event at once, and events added later stay NULL
        // for the next batch.
        return ((long) this.database.update("events", contentValues, "metrics_id is NULL", null)) >= 0;
    }

    String getPendingJson() {
        // Unions headers (flag 0) with events (flag 1) and sorts by batch id, then by flag, so
        // each header comes just before its own events. SQLite sorts NULL ids first, which puts
        // unlinked events ahead. For example, header 5 with events A and B yields the header 5
        // JSON followed by A and then B. The strings are joined with no separator.
        Cursor rawQuery = this.database.rawQuery("SELECT * FROM (SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h UNION ALL SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e) ORDER BY 2, 3", null);
        StringBuilder sb = new StringBuilder();
        if (rawQuery != null) {
            if (rawQuery.moveToFirst()) {
                do {
                    sb.append(rawQuery.getString(0));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
        }
        return sb.toString();
    }

    boolean clearEventsAndHeadMetrics() {
        this.database.beginTransaction();
        try {
            // Only linked events are deleted, so events inserted after the last
            // linkEventsToMetrics remain. Both deletes commit together or not at all.
            this.database.delete("events", "metrics_id IS NOT NULL", null);
            this.database.delete("head_metrics", null, null);
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    boolean isActivated() {
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_ACTIVATED}, null, null, null, null, null);
        int i = 0;
        if (query != null) {
            query.moveToFirst();
            i = query.getInt(0);
            query.close();
        }
        // The BOOLEAN column holds an integer, and only 1 counts as activated.
        return i == 1;
    }

    boolean isAppActivated() {
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_APP_ACTIVATED}, null, null, null, null, null);
        int i = 0;
        if (query != null) {
            query.moveToFirst();
            i = query.getInt(0);
            query.close();
        }
        return i == 1;
    }

    boolean setActivated() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_ACTIVATED, (Integer) 1);
        return this.database.update("information", contentValues, null, null) > 0;
    }

    boolean setAppActivated() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_APP_ACTIVATED, (Integer) 1);
        return this.database.update("information", contentValues, null, null) > 0;
    }

    public String getSuperProperties() {
        String str = "{}";
        Cursor query = this.database.query("information", new String[]{COLUMN_NAME_SUPER_PROPERTIES}, null, null, null, null, null);
        String string = "{}";
        if (query != null) {
            query.moveToFirst();
            string = query.getString(0);
            query.close();
        }
        // A null or empty column falls back to the empty JSON object.
        if (string == null || string.equals("")) {
            return str;
        }
        return string;
    }

    boolean setSuperProperties(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_SUPER_PROPERTIES, str);
        return ((long) this.database.update("information", contentValues, null, null)) > 0;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String CREATE_EVENTS_TABLE = "CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, metrics_id INTEGER, json_str TEXT NOT NULL)";
        private static final String CREATE_HEAD_METRICS_TABLE = "CREATE TABLE head_metrics (metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_num INTEGER, json_str TEXT)";
        private static final String CREATE_INFORMATION_TABLE = "CREATE TABLE information (scheme_version INTEGER PRIMARY KEY, last_upload_num INTEGER, last_session_num INTEGER, last_session_start INTEGER, last_close_event_id INTEGER, last_close_event_json TEXT, app_key CHAR(64), opt_out BOOLEAN, persisted_time INTEGER, activated BOOLEAN, super_properties TEXT , user_id TEXT , app_activated BOOLEAN)";
        private static final int DATABASE_VERSION = 4;
        /**
         * Seeds the single information row at scheme version 4 with zeroed counters, '{}' super
         * properties and an empty user id; onCreate then overwrites persisted_time.
         */
        private static final String INSERT_INFORMATION_ROW = "INSERT INTO information (scheme_version, last_upload_num, last_session_num, opt_out, persisted_time, activated, super_properties, user_id , app_activated) values (4, 0, 0, 0, 0, 0, '{}','', 0)";
        private static final String TAG = "DA.DatabaseHelper";

        public DatabaseHelper(Context context) {
            // The version 4 passed here drives the framework, so a lower stored version triggers
            // onUpgrade(old, 4).
            super(context, "mobidroid.sqlite", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            // auto_vacuum only takes effect when set before any table is created.
            sQLiteDatabase.execSQL("PRAGMA auto_vacuum = FULL;");
            sQLiteDatabase.execSQL("PRAGMA foreign_keys = ON;");
            sQLiteDatabase.execSQL("CREATE TABLE head_metrics (metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_num INTEGER, json_str TEXT)");
            sQLiteDatabase.execSQL("CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, metrics_id INTEGER, json_str TEXT NOT NULL)");
            sQLiteDatabase.execSQL(CREATE_INFORMATION_TABLE);
            sQLiteDatabase.execSQL(INSERT_INFORMATION_ROW);
            ContentValues contentValues = new ContentValues();
            // Stored in seconds, so 5,500 ms becomes 5.
            contentValues.put(MobidroidStore.COLUMN_NAME_PERSISTED_TIME, Long.valueOf(System.currentTimeMillis() / 1000));
            sQLiteDatabase.update("information", contentValues, null, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            Logger.log(DatabaseHelper.class.getName(), "Upgrading database from version " + i + " to " + i2 + "...");
            // The steps run cumulatively: a version 1 file applies all three blocks in turn, while
            // a version 3 file applies only the last.
            if (i < 2) {
                // This first step catches nothing, so a failure rolls the step back and propagates
                // out of onUpgrade.
                try {
                    sQLiteDatabase.beginTransaction();
                    sQLiteDatabase.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    sQLiteDatabase.execSQL("UPDATE information set activated = 0");
                    sQLiteDatabase.execSQL("UPDATE information set scheme_version = 2");
                    sQLiteDatabase.setTransactionSuccessful();
                } finally {
                    sQLiteDatabase.endTransaction();
                }
            }
            if (i < 3) {
                try {
                    try {
                        sQLiteDatabase.beginTransaction();
                        sQLiteDatabase.execSQL("ALTER TABLE information ADD super_properties TEXT");
                        sQLiteDatabase.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                        // Existing rows get the same defaults that a fresh install writes.
                        sQLiteDatabase.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                        sQLiteDatabase.execSQL("UPDATE information set scheme_version = 3");
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        // A failure in this step is logged and swallowed. Without
                        // setTransactionSuccessful the step rolls back, while the upgrade carries
                        // on.
                        Logger.log(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                    }
                } finally {
                    sQLiteDatabase.endTransaction();
                }
            }
            if (i < 4) {
                try {
                    try {
                        sQLiteDatabase.beginTransaction();
                        sQLiteDatabase.execSQL("ALTER TABLE information ADD user_id TEXT");
                        sQLiteDatabase.execSQL("UPDATE information set user_id=''");
                        sQLiteDatabase.execSQL("UPDATE information set scheme_version = 4");
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (Exception e2) {
                        Logger.log(TAG, "Upgrading abort: " + e2.getLocalizedMessage());
                    }
                } finally {
                    sQLiteDatabase.endTransaction();
                }
            }
        }
    }
}
