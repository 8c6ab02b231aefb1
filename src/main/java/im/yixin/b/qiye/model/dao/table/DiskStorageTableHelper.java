/*
 * Reads and writes the local cloud-disk file table behind MatchURI.DISK_STORAGE through
 * AppDbProvider, turning rows into FileMetaData and server CreateFileResInfo records back into
 * rows. Each method opens its own provider and cursor and closes the cursor in a finally block, so
 * calls share no state beyond the log tag. Server results arrive through update or batchUpdate.
 * These first ask queryFiles or queryFilesRetSet which ids are already stored, then choose update
 * or insert-or-replace per item, and delete items whose state is 2. Folder deletion in deleteFiles
 * cascades downward by repeatedly looking up children by parentId.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 网盘文件夹列表数据库相关操作类
 */

public class DiskStorageTableHelper {

    /**
     * Log tag shared by every message this helper writes.
     */
    private static final String TAG = "clouddisk";

    /**
     * 查询某目录下的文件
     * 
     * @param parentFolderId 文件夹ID
     * @param diskType 网盘类型（团队or个人）
     */
    public static final List<FileMetaData> queryFileInDirectory(final long parentFolderId, final int diskType) {
        // The returned list starts empty and stays empty when the cursor is null or nothing
        // matches, so callers get an empty list rather than null.
        List<FileMetaData> message = new ArrayList<>();
        AppDbProvider dbProvider = new AppDbProvider();
        // Both numbers are formatted with %d, so only numeric text reaches the clause; folder 12
        // on disk type 1 gives parentId='12' and diskType='1'.
        String selection = String.format("%s='%d' and %s='%d'", "parentId", parentFolderId,
                "diskType", diskType);
        Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, null, selection, null, null);
        if (cursor != null) {
            try {
                // Each row becomes a new FileMetaData; size and version are read as int, while
                // ids, uids and times are read as long.
                while (cursor.moveToNext()) {
                    FileMetaData doc = new FileMetaData();
                    doc.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    doc.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    doc.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                    doc.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    doc.setDiskType(cursor.getInt(cursor.getColumnIndex("diskType")));
                    doc.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    doc.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    doc.setCreateUid(cursor.getLong(cursor.getColumnIndex("createUid")));
                    doc.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                    doc.setUpdateUid(cursor.getLong(cursor.getColumnIndex("updateUid")));
                    doc.setName(cursor.getString(cursor.getColumnIndex("name")));
                    doc.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
                    doc.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    doc.setPreviewUrl(cursor.getString(cursor.getColumnIndex("previewUrl")));
                    message.add(doc);
                }
            } catch (Exception e) {
                // A failure part way stops the loop but keeps the rows already added, so the
                // caller can receive a partial list.
                e.printStackTrace();
                Logger.d(TAG, "queryFileInDirectory: error", e);
            } finally {
                cursor.close();
            }
        }
        Logger.d(TAG, "queryFileInDirectory() returned: " + message);
        return message;
    }

    /**
     * Returns the ids of all rows whose parentId is one of the given folder ids, i.e. their direct
     * children; deleteFiles uses it to walk down the tree. It gives null for null or empty input
     * or a null cursor, and an empty list when nothing matches.
     */
    public static final List<Long> queryFileInDirectory(final List<Long> folderIds) {
        List<Long> message = null;
        if (folderIds != null && !folderIds.isEmpty()) {
            AppDbProvider dbProvider = new AppDbProvider();
            // The ids are joined with commas into an IN list, so [3, 7] becomes parentId in (3,7).
            String selection = String.format("%s in (%s)", "parentId",
                    TextUtils.join(",", folderIds));
            Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, null, selection, null, null);
            if (cursor != null) {
                message = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        message.add(cursor.getLong(cursor.getColumnIndex("id")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "queryFileInDirectory: error", e);
                } finally {
                    cursor.close();
                }
            }
        }
        return message;
    }

    /**
     * 根据名字查询
     */
    public static final FileMetaData queryFileByName(final long parentFolderId, String name, final int diskType,
            final int fileType) {
        // A null or empty name skips the query and returns null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        FileMetaData message = null;
        AppDbProvider dbProvider = new AppDbProvider();
        // 文件名作为参数绑定，避免引号等字符破坏查询
        String selection = String.format("%s='%d' and %s=? and %s='%d' and %s='%d'",
                "parentId", parentFolderId, "name",
                "diskType", diskType, "type", fileType);
        // Only the name goes through the argument array; the numeric values are already written
        // into the clause, so the single ? receives the name.
        Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, null, selection, new String[] {name}, null);
        if (cursor != null) {
            List<FileMetaData> list = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    FileMetaData doc = new FileMetaData();
                    doc.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    doc.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    doc.setSize(cursor.getInt(cursor.getColumnIndex("size")));
                    doc.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    doc.setDiskType(cursor.getInt(cursor.getColumnIndex("diskType")));
                    doc.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    doc.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    doc.setCreateUid(cursor.getLong(cursor.getColumnIndex("createUid")));
                    doc.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                    doc.setUpdateUid(cursor.getLong(cursor.getColumnIndex("updateUid")));
                    doc.setName(cursor.getString(cursor.getColumnIndex("name")));
                    doc.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
                    doc.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    doc.setPreviewUrl(cursor.getString(cursor.getColumnIndex("previewUrl")));
                    list.add(doc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "queryFileInDirectory: error", e);
            } finally {
                cursor.close();
            }
            // The result is null when nothing matches. With several matches the duplicate is
            // logged and the first row read is returned, so which one wins depends on the cursor's
            // row order.
            int size = list.size();
            if (size == 1) {
                message = list.get(0);
            } else if (size > 1) {
                Logger.e(TAG, "queryFileByName: exist duplicate file in directory");
                message = list.get(0);
            }
        }
        return message;
    }

    /**
     * 查找一个可用的父目录
     */
    public static final long findUsableFileInTree(final long fileId) {
        // Root ids are returned unchanged without touching the table.
        if (CloudStorageHelper.isRootFile(fileId)) {
            return fileId;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String selection = String.format("%s='%d'", "id", fileId);
        Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, new String[] {"id"}, selection,
                null, null);
        // -1 marks "no row read" for both locals. When a row was read its id is returned;
        // otherwise the method calls itself with parentId and keeps climbing.
        long id = -1;
        long parentId = -1;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    id = (cursor.getLong(cursor.getColumnIndex("id")));
                    parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "queryFileInDirectory: error", e);
            } finally {
                cursor.close();
            }
        }
        return id == -1 ? findUsableFileInTree(parentId) : id;
    }

    /**
     * 查找一个可用的父目录
     */
    public static final long findDirectory(final long fileId) {
        if (CloudStorageHelper.isRootFile(fileId)) {
            return fileId;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String selection = String.format("%s='%d'", "id", fileId);
        Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, new String[] {"id"}, selection,
                null, null);
        long id = -1;
        long parentId = -1;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    id = (cursor.getLong(cursor.getColumnIndex("id")));
                    parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "queryFileInDirectory: error", e);
            } finally {
                cursor.close();
            }
        }
        return id == -1 ? findUsableFileInTree(parentId) : id;
    }

    /**
     * Returns those of the given ids that already have a row. It gives null for null or empty
     * input or a null cursor; update uses the result to choose between update and insert.
     */
    public static final List<Long> queryFiles(final List<Long> fileId) {
        List<Long> message = null;
        if (fileId != null && !fileId.isEmpty()) {
            AppDbProvider dbProvider = new AppDbProvider();
            String selection = String.format("%s in (%s)", "id", TextUtils.join(",", fileId));
            Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, null, selection, null, null);
            if (cursor != null) {
                message = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        message.add(cursor.getLong(cursor.getColumnIndex("id")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "queryFiles: error", e);
                } finally {
                    cursor.close();
                }
            }
        }
        return message;
    }

    /**
     * Same lookup as queryFiles, but the ids come back as decimal strings in a HashSet, so
     * batchUpdate can test membership with contains instead of scanning a list.
     */
    public static final HashSet<String> queryFilesRetSet(final List<Long> fileId) {
        HashSet<String> message = null;
        if (fileId != null && !fileId.isEmpty()) {
            AppDbProvider dbProvider = new AppDbProvider();
            String selection = String.format("%s in (%s)", "id", TextUtils.join(",", fileId));
            Cursor cursor = dbProvider.query(MatchURI.DISK_STORAGE, null, selection, null, null);
            if (cursor != null) {
                message = new HashSet<>();
                try {
                    while (cursor.moveToNext()) {
                        message.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "queryFiles: error", e);
                } finally {
                    cursor.close();
                }
            }
        }
        return message;
    }

    /**
     * 更新文件列表
     */
    public static final void update(final List<CreateFileResInfo> info) {
        if (info != null && !info.isEmpty()) {
            AppDbProvider dbProvider = new AppDbProvider();
            List<Long> ids = new ArrayList<>();
            for (CreateFileResInfo res : info) {
                ids.add(res.getId());
            }
            // Existing ids are fetched once for the whole list before any write, so every item's
            // update-or-insert choice reflects the table as it was at the start.
            List<Long> fileIds = queryFiles(ids);
            for (CreateFileResInfo res : info) {
                if (res.getState() == 2) {// 这个文件被标识已被删除
                    // Deleted entries are removed by id and skipped, so no values are built for
                    // them.
                    dbProvider.delete(MatchURI.DISK_STORAGE, "id = ?",
                            new String[] {String.valueOf(res.getId())});
                    continue;
                }
                // downloadUrl and previewUrl are not in this map, so updating an existing row
                // keeps the stored links, which updateFileUrl writes separately.
                ContentValues values = new ContentValues();
                values.put("id", res.getId());
                values.put("createTime", res.getCreateTime());
                values.put("createUid", res.getCreateUid());
                values.put("name", res.getName());
                values.put("parentId", res.getParentId());
                values.put("size", res.getSize());
                values.put("suffix", res.getSuffix());
                values.put("updateTime", res.getUpdateTime());
                values.put("updateUid", res.getUpdateUid());
                values.put("version", res.getVersion());
                values.put("type", res.getType());
                values.put("diskType", res.getDiskType());

                // Linear scan over the pre-fetched ids; when that lookup returned null, every item
                // is treated as new and goes through insertOrReplace.
                boolean exist = false;
                if (fileIds != null) {
                    for (Long id : fileIds) {
                        if (id == res.getId()) {
                            exist = true;
                            break;
                        }
                    }
                }
                long reservation;
                if (exist) {
                    reservation = dbProvider.update(MatchURI.DISK_STORAGE, values,
                            String.format("%s = %d", "id", res.getId()), null);
                } else {
                    reservation = dbProvider.insertOrReplace(MatchURI.DISK_STORAGE, values);
                }
                // The provider's result is logged as succ when it is above zero and as fail
                // otherwise.
                Logger.d(TAG, String.format("update file %s %s", res.getName(), reservation > 0 ? "succ" : "fail"));
            }
        }
    }

    /**
     * 批量更新文件列表
     */
    public static final void batchUpdate(final List<CreateFileResInfo> info) {
        // Builds one DBOperation per item and hands the whole list to applyBatch in a single call,
        // unlike update, which writes row by row.
        if (info != null && !info.isEmpty()) {
            List<Long> ids = new ArrayList<>();
            for (CreateFileResInfo res : info) {
                ids.add(res.getId());
            }
            // Existence is checked once before any operation is built, so two items with the same
            // id both take the same update-or-insert path.
            HashSet<String> fileIds = queryFilesRetSet(ids);
            AppDbProvider dbProvider = new AppDbProvider();
            ArrayList<DBOperation> dbOperations = new ArrayList<>(info.size());
            for (CreateFileResInfo res : info) {
                if (res.getState() == 2) {// 这个文件被标识已被删除
                    DBOperation operation = dbProvider.applyDelete("id = ?",
                            new String[] {String.valueOf(res.getId())});
                    dbOperations.add(operation);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("id", res.getId());
                values.put("createTime", res.getCreateTime());
                values.put("createUid", res.getCreateUid());
                values.put("name", res.getName());
                values.put("parentId", res.getParentId());
                values.put("size", res.getSize());
                values.put("suffix", res.getSuffix());
                values.put("updateTime", res.getUpdateTime());
                values.put("updateUid", res.getUpdateUid());
                values.put("version", res.getVersion());
                values.put("type", res.getType());
                values.put("diskType", res.getDiskType());

                DBOperation operation;
                // Membership is tested with the id's decimal string, matching how queryFilesRetSet
                // stores ids; a null set sends every item to insert-or-replace.
                if (fileIds != null && fileIds.contains(String.valueOf(res.getId()))) {
                    operation = dbProvider.applyUpdate(values,
                            String.format("%s = %d", "id", res.getId()), null);
                } else {
                    operation = dbProvider.applyInsertOrReplace(values);
                }
                dbOperations.add(operation);
            }
            try {
                dbProvider.applyBatch(dbOperations, MatchURI.DISK_STORAGE);
            } catch (OperationApplicationException e) {
                // A failing batch only prints the stack trace, so callers are not told whether the
                // writes were applied.
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据id更新文件链接
     */
    public static final void updateFileUrl(final FileMetaData fileMetaData) {
        // Only id and the two links are written, so the row's other columns stay as they are. The
        // log reports fail when the provider returns zero or less, for example when no row has
        // this id.
        if (fileMetaData == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        ContentValues values = new ContentValues();
        values.put("id", fileMetaData.getId());
        values.put("downloadUrl", fileMetaData.getDownloadUrl());
        values.put("previewUrl", fileMetaData.getPreviewUrl());
        long reservation = dbProvider.update(MatchURI.DISK_STORAGE, values,
                String.format("%s = %d", "id", fileMetaData.getId()), null);
        Logger.d(TAG, String.format("updateFileUrl: %s", reservation > 0 ? "succ" : "fail"));
    }

    /**
     * 根据id更新文件名
     */
    public static final void updateFileName(final long fileId, final String fileName) {
        // Non-positive ids and empty names are ignored, and nothing is logged for them.
        if (fileId > 0 && !TextUtils.isEmpty(fileName)) {
            AppDbProvider dbProvider = new AppDbProvider();
            ContentValues values = new ContentValues();
            values.put("id", fileId);
            values.put("name", fileName);
            long reservation = dbProvider.update(MatchURI.DISK_STORAGE, values,
                    String.format("%s = %d", "id", fileId), null);
            Logger.d(TAG, String.format("updateFileUrl: %s", reservation > 0 ? "succ" : "fail"));
        }
    }

    /**
     * Removes only the row with this id; unlike deleteFiles, it leaves the row's children in
     * place.
     */
    public static void deleteFile(final long fileId) {
        AppDbProvider dbProvider = new AppDbProvider();
        String selection = String.format("%s = %s", "id", fileId);
        dbProvider.delete(MatchURI.DISK_STORAGE, selection, null);
    }

    /**
     * Deletes the given rows, then finds rows whose parentId is among them and recurses on those.
     * Deleting [5], where 8 and 9 are children of 5 and 11 is a child of 8, removes 5, then 8 and
     * 9, then 11, and stops when a level has no children. Children can still be found after their
     * parents are gone because the lookup goes by parentId.
     */
    public static void deleteFiles(final List<Long> fileId) {
        if (fileId != null && !fileId.isEmpty()) {
            AppDbProvider dbProvider = new AppDbProvider();
            String selection = String.format("%s in (%s)", "id", TextUtils.join(",", fileId));
            dbProvider.delete(MatchURI.DISK_STORAGE, selection, null);
            List<Long> childIds = queryFileInDirectory(fileId);
            if (childIds != null && childIds.size() > 0) {
                Logger.d(TAG, "deleteFiles: " + childIds);
                deleteFiles(childIds);
            }
        }
    }

}
