/*
 * Reads and writes the team_file_meta and team_ext tables through AppDbProvider, creating a new
 * provider for each call and converting rows with TeamFileMeta.fromCursor and toContentValues.
 * Single lookups and the recursive delete go through queryList, which reads its cursor to the end
 * and closes it. The two list methods instead return the open cursor, which the caller must close.
 * Only the insert and the delete are synchronized on this instance; the reads and setTeamSyncTime
 * are not.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamExtTable;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTable.Columns;

import java.util.ArrayList;
import java.util.List;

/**
 * The team cloud disks as kept on the device: one row per file of a team (a file is known by its
 * team and id), and per team the time its files were last synced.
 */
public class CDiskDataSource {

    private final Context mContext;

    public CDiskDataSource(Context context) {
        mContext = context;
    }

    /**
     * Returns false for null; otherwise returns whether the provider reported a non-negative
     * result for the insert-or-replace.
     */
    public synchronized boolean insertOrUpdateTeamFileMeta(TeamFileMeta meta) {
        if (meta == null) {
            return false;
        }
        return new AppDbProvider().insertOrReplace(MatchURI.TEAM_FILE_META, meta.toContentValues()) >= 0;
    }

    public TeamFileMeta getTeamFileMetaById(long fileId) {
        // Matches on the file id alone, across all teams, and returns the first row found or null.
        return queryOne(Columns.FILE_ID + "=?", new String[]{String.valueOf(fileId)});
    }

    public TeamFileMeta getTeamFileMetaById(long fileId, int version) {
        // Returns null when that id is stored with a different version; for example, a stored
        // version 3 does not satisfy a request for version 2.
        return queryOne(Columns.FILE_ID + "=? AND " + Columns.VERSION + "=?",
                new String[]{String.valueOf(fileId), String.valueOf(version)});
    }

    /** The team's root folder (parent 0); null before the disk was opened. */
    public TeamFileMeta getRootTeamFileMetaByTeamId(String teamId) {
        return queryOne(Columns.GROUP_ID + "=? AND " + Columns.PARENT_ID + "=0", new String[]{teamId});
    }

    public int getTeamFilesCountInDir(String groupId, long dirId) {
        // Runs count(*) over the rows directly under dirId, counting files and folders alike; the
        // result is 0 when the cursor is null or empty.
        Cursor cursor = new AppDbProvider().query(MatchURI.TEAM_FILE_META, new String[]{"count(*)"},
                Columns.GROUP_ID + "=? AND " + Columns.PARENT_ID + "=?",
                new String[]{groupId, String.valueOf(dirId)}, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /** The folders in a folder, newest first by orderColumn, at most limit of them. */
    public Cursor getAllDescTeamDirMetasByTeamIdAndDirId(String groupId, long dirId, String orderColumn, int limit) {
        // orderColumn is placed into the ORDER BY text unchanged, so it must be a column name of
        // the table, and limit becomes the query's row limit.
        return new AppDbProvider().query(MatchURI.TEAM_FILE_META, null,
                Columns.GROUP_ID + "=? AND " + Columns.PARENT_ID + "=? AND " + Columns.IS_DIR + "=1",
                new String[]{groupId, String.valueOf(dirId)}, orderColumn + " DESC", String.valueOf(limit));
    }

    /** Everything in a folder, folders first, then newest first by orderColumn, at most limit. */
    public Cursor getAllDescTeamFileMetasCursorByTeamIdAndDirId(String groupId, long dirId, String orderColumn, int limit) {
        // Sorting IS_DIR in descending order puts folders (1) before files (0), and orderColumn
        // then orders the entries within each group.
        return new AppDbProvider().query(MatchURI.TEAM_FILE_META, null,
                Columns.GROUP_ID + "=? AND " + Columns.PARENT_ID + "=?",
                new String[]{groupId, String.valueOf(dirId)},
                Columns.IS_DIR + " DESC, " + orderColumn + " DESC", String.valueOf(limit));
    }

    /** Removes the file's row; a folder takes its contents with it. */
    public synchronized void deleteTeamFile(TeamFileMeta meta) {
        if (meta == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        if (meta.isDir()) {
            // Children are found by parent id within the same team and deleted depth first, so a
            // nested folder's contents go before the folder's own row.
            List<TeamFileMeta> children = queryList(Columns.GROUP_ID + "=? AND " + Columns.PARENT_ID + "=?",
                    new String[]{meta.getGroupId(), String.valueOf(meta.getFileId())});
            for (TeamFileMeta child : children) {
                deleteTeamFile(child);
            }
        }
        // The row is removed by group id and file id, the pair that forms the table's primary key.
        provider.delete(MatchURI.TEAM_FILE_META, Columns.GROUP_ID + "=? AND " + Columns.FILE_ID + "=?",
                new String[]{meta.getGroupId(), String.valueOf(meta.getFileId())});
    }

    /** When the team's files were last synced; 0 before the first sync. */
    public long getTeamSyncTime(String teamId) {
        Cursor cursor = new AppDbProvider().query(MatchURI.TEAM_EXT, new String[]{TeamExtTable.Columns.SYNC_TIME},
                TeamExtTable.Columns.TEAM_ID + "=?", new String[]{teamId}, null);
        // Also 0 when the team has no team_ext row or the cursor is null.
        long time = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    public void setTeamSyncTime(String teamId, long rootDirId, long syncTime) {
        ContentValues values = new ContentValues();
        values.put(TeamExtTable.Columns.TEAM_ID, teamId);
        values.put(TeamExtTable.Columns.ROOT_DIR_ID, rootDirId);
        values.put(TeamExtTable.Columns.SYNC_TIME, syncTime);
        // team_id is the key of team_ext, so each call replaces that team's root folder id and
        // sync time together.
        new AppDbProvider().insertOrReplace(MatchURI.TEAM_EXT, values);
    }

    private TeamFileMeta queryOne(String selection, String[] args) {
        List<TeamFileMeta> list = queryList(selection, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<TeamFileMeta> queryList(String selection, String[] args) {
        List<TeamFileMeta> list = new ArrayList<>();
        Cursor cursor = new AppDbProvider().query(MatchURI.TEAM_FILE_META, null, selection, args, null);
        if (cursor != null) {
            // Calling moveToNext from the starting position before the first row visits every row,
            // and an empty result leaves the list empty rather than null.
            while (cursor.moveToNext()) {
                list.add(TeamFileMeta.fromCursor(cursor));
            }
            cursor.close();
        }
        return list;
    }
}
