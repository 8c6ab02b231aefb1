/*
 * Writes and reads collected stickers in StickersCollectionTable through AppDbProvider with
 * MatchURI.STICKERS_COLLECTION, matching rows by sticker_id. addStickers, deleteStickers and
 * reorderStickers share one pattern. A single item goes through a direct insert, update or delete,
 * and the affected count decides the result. Several items become DBOperation objects run together
 * by applyBatch, where success means no OperationApplicationException was thrown. updateStickers
 * always batches. queryAllStickers reads everything back sorted by the two time columns, so the
 * order callers see comes from the times these writes store.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.OperationApplicationException;
import android.database.Cursor;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;

import java.util.ArrayList;
import java.util.List;

public class StickersCollectionsTableHelper {

    private static final String TAG = "StickersCollectionsTableHelper";

    /**
     * 向表中添加贴纸
     *
     * @param stickers       要添加的贴纸数据
     * @param orderIsChanged 为true时更新已有记录，否则插入新记录
     */
    public static boolean addStickers(List<StickerCollectionItem> stickers, boolean orderIsChanged) {
        // Null or empty input returns false before the database is touched.
        if (stickers == null || stickers.isEmpty()) {
            return false;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        long result = -1;
        long count = stickers.size();
        // With one sticker, the result is true only when the insert or update reports a positive
        // value, so an update that matches no row returns false.
        if (count == 1) {
            if (orderIsChanged) {
                result = dbProvider.update(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.getContentValues(stickers.get(0)), StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{String.valueOf(stickers.get(0).getId())});
            } else {
                result = dbProvider.insert(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.getContentValues(stickers.get(0)));
            }
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // With several stickers, one operation is queued per item in list order and all are
            // submitted in a single applyBatch call. True means the batch did not throw, not that
            // every update found a row.
            ArrayList<DBOperation> dbOperations = new ArrayList<>((int) count);
            for (int i = 0; i < count; i++) {
                if (orderIsChanged) {
                    dbOperations.add(dbProvider.applyUpdate(StickersCollectionTable.getContentValues(stickers.get(i)), StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{String.valueOf(stickers.get(i).getId())}));
                } else {
                    dbOperations.add(dbProvider.applyInsert(StickersCollectionTable.getContentValues(stickers.get(i))));
                }
            }
            try {
                dbProvider.applyBatch(dbOperations, MatchURI.STICKERS_COLLECTION);
                return true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static List<StickerCollectionItem> queryAllStickers() {
        AppDbProvider dbProvider = new AppDbProvider();
        //以create_time作为第二排序字段
        Cursor cursor = dbProvider.query(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.selections, null, null, StickersCollectionTable.Columns.UPDATE_TIME + " DESC, " + StickersCollectionTable.Columns.CREATE_TIME + " ASC");
        // Returns null when the provider gives no cursor and an empty list when the table is
        // empty. If a row fails to read, the items read so far are returned.
        List<StickerCollectionItem> collections = null;
        if (cursor != null) {
            collections = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    StickerCollectionItem item = new StickerCollectionItem();
                    item.setId(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.STICKER_ID)));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex(StickersCollectionTable.Columns.CREATE_TIME)));
                    item.setName(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.NAME)));
                    item.setCategory(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.CATEGORY)));
                    item.setMd5(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.MD5)));
                    item.setSuffix(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.EXT)));
                    item.setUpdateTime(cursor.getLong(cursor.getColumnIndex(StickersCollectionTable.Columns.UPDATE_TIME)));
                    item.setUrl(cursor.getString(cursor.getColumnIndex(StickersCollectionTable.Columns.URL)));
                    item.setWidth(cursor.getInt(cursor.getColumnIndex(StickersCollectionTable.Columns.WIDTH)));
                    item.setHeight(cursor.getInt(cursor.getColumnIndex(StickersCollectionTable.Columns.HEIGHT)));
                    collections.add(item);
                }
            } catch (Exception e) {
                Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return collections;
    }

    /**
     * Closes a cursor that may be null; a failure while closing is only logged.
     */
    private static void closeCursor(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.e(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }

    /**
     * 删除指定id贴纸
     *
     * @param stickerIds 贴纸id
     */
    public static boolean deleteStickers(long[] stickerIds) {
        // A null array returns false. One id uses a direct delete and returns true only if a row
        // was removed. An empty array falls through to the batch branch with no operations and
        // returns true. Each long id is bound as text, so 42 becomes "42", to match the text
        // sticker_id column.
        if (stickerIds == null) {
            return false;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        long delete = -1;
        long count = stickerIds.length;
        if (count == 1) {
            delete = dbProvider.delete(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{String.valueOf(stickerIds[0])});
            if (delete > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            ArrayList<DBOperation> dbOperations = new ArrayList<>((int) count);
            for (int i = 0; i < count; i++) {
                dbOperations.add(dbProvider.applyDelete(StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{String.valueOf(stickerIds[i])}));
            }
            try {
                dbProvider.applyBatch(dbOperations, MatchURI.STICKERS_COLLECTION);
                return true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 重新排列收藏贴纸的顺序(实时更新排序)
     *
     * @param collections 要更新排序的贴纸列表
     */
    public static boolean reorderStickers(List<StickerCollectionItem> collections) {
        // Rewrites every column of each listed sticker by id, like addStickers with orderIsChanged
        // true except that the id is bound directly. The new order shows only through the time
        // values the caller set on the items, because queryAllStickers sorts by them.
        if (collections == null || collections.isEmpty()) {
            return false;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        long result = -1;
        long count = collections.size();
        if (count == 1) {
            result = dbProvider.update(MatchURI.STICKERS_COLLECTION, StickersCollectionTable.getContentValues(collections.get(0)), StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{collections.get(0).getId()});
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            ArrayList<DBOperation> dbOperations = new ArrayList<>((int) count);
            for (int i = 0; i < count; i++) {
                dbOperations.add(dbProvider.applyUpdate(StickersCollectionTable.getContentValues(collections.get(i)), StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{collections.get(i).getId()}));
            }
            try {
                dbProvider.applyBatch(dbOperations, MatchURI.STICKERS_COLLECTION);
                return true;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 更新数据库，三类list的对象将数据库完全更新为list中数据，类似sync，添加、修改、删除一步完成
     *
     * @param addList      添加的数据对象list
     * @param deleteList   删除的数据对象list
     * @param alterationList 修改的收藏表情数据
     */
    public static void updateStickers(List<StickerCollectionItem> addList, List<StickerCollectionItem> deleteList, List<StickerCollectionItem> alterationList) {
        // All three lists must be non-null; pass empty ones when there is nothing to do. Deletes
        // are queued ahead of updates and inserts. With operations applied in list order, an id in
        // both deleteList and addList is removed before it is inserted again, so it does not clash
        // with the primary key. Everything runs in one applyBatch call, a failure is only printed,
        // and the caller gets no result.
        AppDbProvider dbProvider = new AppDbProvider();
        ArrayList<DBOperation> dbOperations = new ArrayList<>();
        for (int i = 0; i < deleteList.size(); i++) {
            dbOperations.add(dbProvider.applyDelete(StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{deleteList.get(i).getId()}));

        }
        for (int i = 0; i < alterationList.size(); i++) {
            dbOperations.add(dbProvider.applyUpdate(StickersCollectionTable.getContentValues(alterationList.get(i)), StickersCollectionTable.Columns.STICKER_ID + " = ?", new String[]{alterationList.get(i).getId()}));

        }
        for (int i = 0; i < addList.size(); i++) {
            dbOperations.add(dbProvider.applyInsert(StickersCollectionTable.getContentValues(addList.get(i))));
        }
        try {
            dbProvider.applyBatch(dbOperations, MatchURI.STICKERS_COLLECTION);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
