/*
 * Holds one team cloud disk entry and converts it between three forms. fromResInfo builds it from
 * the server's FileMetaResInfo, fromCursor and toContentValues map it to and from a team file
 * table row, and it can also travel as a Serializable or JSON object. Both factories fill every
 * field, but an entry from the server always starts with dirty false, while one read from a stored
 * row keeps its saved flag. The local copy's location is computed on demand from the cache and the
 * folder path rather than stored.
 */
package im.yixin.b.qiye.module.clouddisk.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTable.Columns;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;

import java.io.Serializable;

/**
 * A file or folder of a team's cloud disk (groupId is the team). The root folder has parentId 0.
 * A file the user picked that is not uploaded yet is dirty and has a negative id. Its local copy
 * lies under the team file cache at the path of its folders (see CloudDiskUtils.getFilePath).
 */
public class TeamFileMeta implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable for as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Unique only within a team, because the table keys rows on group id and file id together.
     */
    private long fileId;
    private String groupId;
    /**
     * CDiskDataSource lists a folder's contents by matching this value against the folder's
     * fileId.
     */
    private long parentId;
    private String name;
    /**
     * Stored in the table as the integer 1 or 0.
     */
    private boolean dir;
    /**
     * Together with fileId, this lets a lookup match one particular revision, as in
     * CDiskDataSource.getTeamFileMetaById(fileId, version).
     */
    private int version;
    private long size;
    private String creator;
    private long createTime;
    private String modifier;
    private long modifyTime;
    private String lastUpdater;
    private long lastUpdateTime;
    private int childrenNum;
    private String transmitId;
    /**
     * Set to false for every entry built from a server reply; only a stored row or setDirty can
     * make it true.
     */
    private boolean dirty;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getLastUpdater() {
        return lastUpdater;
    }

    public void setLastUpdater(String lastUpdater) {
        this.lastUpdater = lastUpdater;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(int childrenNum) {
        this.childrenNum = childrenNum;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Where this file's local copy is (or would be) kept. */
    @JSONField(serialize = false)
    public String getAbsolutePath() {
        // The JSONField setting keeps this computed getter out of fastjson output, so the path is
        // never written as a field. Each call joins the team file cache's location with the path
        // CloudDiskUtils builds for this entry.
        return TeamFileLocalCache.getTeamFileLocalCache().getAbsolutePath(CloudDiskUtils.getFilePath(this));
    }

    /**
     * Copies each field from the server reply one to one.
     */
    public static TeamFileMeta fromResInfo(FileMetaResInfo info) {
        TeamFileMeta meta = new TeamFileMeta();
        meta.fileId = info.getFileId();
        meta.groupId = info.getGroupId();
        meta.parentId = info.getParentId();
        meta.name = info.getName();
        meta.dir = info.isDir();
        meta.version = info.getVersion();
        meta.size = info.getSize();
        meta.creator = info.getCreator();
        meta.createTime = info.getCreateTime();
        meta.modifier = info.getModifier();
        meta.modifyTime = info.getModifyTime();
        meta.lastUpdater = info.getLastUpdater();
        meta.lastUpdateTime = info.getLastUpdateTime();
        meta.childrenNum = info.getChildrenNum();
        meta.transmitId = info.getTransmitId();
        // Entries from the server are never marked dirty.
        meta.dirty = false;
        return meta;
    }

    /**
     * Reads the row the cursor is already positioned on and neither moves nor closes it. The query
     * must include every column read here, as the null projections in CDiskDataSource do.
     */
    public static TeamFileMeta fromCursor(Cursor cursor) {
        TeamFileMeta meta = new TeamFileMeta();
        meta.fileId = cursor.getLong(cursor.getColumnIndex(Columns.FILE_ID));
        meta.groupId = cursor.getString(cursor.getColumnIndex(Columns.GROUP_ID));
        meta.parentId = cursor.getLong(cursor.getColumnIndex(Columns.PARENT_ID));
        meta.name = cursor.getString(cursor.getColumnIndex(Columns.NAME));
        // Any nonzero integer reads back as true, matching the 1 or 0 that toContentValues writes.
        meta.dir = cursor.getInt(cursor.getColumnIndex(Columns.IS_DIR)) != 0;
        meta.version = cursor.getInt(cursor.getColumnIndex(Columns.VERSION));
        meta.size = cursor.getLong(cursor.getColumnIndex(Columns.SIZE));
        meta.creator = cursor.getString(cursor.getColumnIndex(Columns.CREATOR));
        meta.createTime = cursor.getLong(cursor.getColumnIndex(Columns.CREATE_TIME));
        meta.modifier = cursor.getString(cursor.getColumnIndex(Columns.MODIFIER));
        meta.modifyTime = cursor.getLong(cursor.getColumnIndex(Columns.MODIFY_TIME));
        meta.lastUpdater = cursor.getString(cursor.getColumnIndex(Columns.LAST_UPDATER));
        meta.lastUpdateTime = cursor.getLong(cursor.getColumnIndex(Columns.LAST_UPDATE_TIME));
        meta.childrenNum = cursor.getInt(cursor.getColumnIndex(Columns.CHILDREN_NUM));
        meta.transmitId = cursor.getString(cursor.getColumnIndex(Columns.TRANSMIT_ID));
        meta.dirty = cursor.getInt(cursor.getColumnIndex(Columns.DIRTY)) != 0;
        return meta;
    }

    /** The row of the team file table; the absolute path column keeps the path under the cache. */
    public ContentValues toContentValues() {
        // Writes each field to its own column, with booleans as 1 or 0, so fromCursor can read the
        // row back. CDiskDataSource hands these values to an insert-or-replace on the table, which
        // is keyed on group id and file id.
        ContentValues values = new ContentValues();
        values.put(Columns.FILE_ID, fileId);
        values.put(Columns.GROUP_ID, groupId);
        values.put(Columns.PARENT_ID, parentId);
        values.put(Columns.NAME, name);
        values.put(Columns.IS_DIR, dir ? 1 : 0);
        values.put(Columns.VERSION, version);
        values.put(Columns.SIZE, size);
        values.put(Columns.CREATOR, creator);
        values.put(Columns.CREATE_TIME, createTime);
        values.put(Columns.MODIFIER, modifier);
        values.put(Columns.MODIFY_TIME, modifyTime);
        values.put(Columns.LAST_UPDATER, lastUpdater);
        values.put(Columns.LAST_UPDATE_TIME, lastUpdateTime);
        values.put(Columns.CHILDREN_NUM, childrenNum);
        values.put(Columns.TRANSMIT_ID, transmitId);
        values.put(Columns.DIRTY, dirty ? 1 : 0);
        return values;
    }
}
