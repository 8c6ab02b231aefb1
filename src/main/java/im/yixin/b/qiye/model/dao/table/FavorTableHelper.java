/*
 * Reads and writes favorite records through AppDbProvider on the MatchURI.FAVOR table, turning
 * FavorModel lists into content values and cursor rows back into FavorModel objects. Writes use a
 * single direct call for one model and a batch of DBOperation objects for several, so a batch
 * failure is only seen as an OperationApplicationException. Every query follows one pattern: build
 * a selection, read all rows through getModel, and close the cursor in a finally block through
 * closeCursor. The static type and state lists are joined once into comma-separated strings that
 * are pasted into IN clauses. fuzzySearch combines a searchKey match with sender pairs drawn from
 * getAllIds.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.OperationApplicationException;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.util.Pair;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;

import java.util.ArrayList;
import java.util.List;

public class FavorTableHelper {

    private static final String TAG = "FavorTableHelper";

    private static final String SELECTION = "msgUuid = ?";

    private static final String SELECT_BY_MSG_IDS = "msgUuid IN (%s)";

    private static final String SELECT_BY_FAVOR_ID = "id IN (%s)";

    /**
     * Type values kept by the paged query, and the only types deleteDirtyData leaves in the table.
     */
    private static final String SUPPROT_TYPES;

    /**
     * Type values that fuzzySearch can return.
     */
    private static final String SUPPROT_TYPES_SEARCH;

    /**
     * The only state values that fuzzySearch can return.
     */
    private static final String VISIBLE_STATUS;
    
    static {
         // The joined text follows the array order, so this yields "1,2,4,7,5,3,6,8,10,9,11,12".
         SUPPROT_TYPES = TextUtils.join(",", new Integer[]{
                 1,
                 2,
                 4,
                 7,
                 5,
                 3,
                 6,
                 8,
                 10,
                 9,
                 11,
                 12
         });

        // Same values as SUPPROT_TYPES without 8, giving "1,2,4,7,5,3,6,10,9,11,12".
        SUPPROT_TYPES_SEARCH = TextUtils.join(",", new Integer[]{
                1,
                2,
                4,
                7,
                5,
                3,
                6,
                10,
                9,
                11,
                12
        });

        // Joins to "1,11".
        VISIBLE_STATUS = TextUtils.join(",", new Integer[]{
                1,
                11
        });
    }


    /**
     * Returns false for a null or empty list without touching the database. A single model is
     * upserted directly and a result of zero or less counts as failure. Two or more are sent as
     * one batch, and only an OperationApplicationException marks failure.
     */
    public static final boolean addFavor(List<FavorModel> models) {

        if (models == null || models.isEmpty()) return false;
        boolean isSuccess = true;
        AppDbProvider dbProvider = new AppDbProvider();
        long len = models.size();
        if (len == 1) {
            long raw = dbProvider.insertOrReplace(MatchURI.FAVOR, FavorTable.getAllCv(models.get(0)));
            if (raw <= 0) {
                isSuccess = false;
            }
        } else {
            ArrayList<DBOperation> operations = new ArrayList<>((int) len);
            for (int i = 0; i < len; i++) {
                DBOperation operation = dbProvider.applyInsertOrReplace(FavorTable.getAllCv(models.get(i)));
                operations.add(operation);
            }
            try {
                dbProvider.applyBatch(operations, MatchURI.FAVOR);
            } catch (OperationApplicationException e) {
                Logger.e(TAG, "applyInsertOrReplace() error " + e.getMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Builds one batch: an upsert for each entry of models, then one delete for all deleteModels
     * ids. Either list may be null or empty. It returns true whenever applyBatch throws no
     * OperationApplicationException, including when both lists are empty.
     */
    public static final boolean updateFavor(List<FavorModel> models, List<FavorModel> deleteModels) {
        AppDbProvider dbProvider = new AppDbProvider();
        ArrayList<DBOperation> operations = new ArrayList<>();

        if (models != null && models.size() > 0) {
            for (FavorModel model : models) {
                DBOperation operation = dbProvider.applyInsertOrReplace(FavorTable.getAllCv(model));
                operations.add(operation);
            }
        }

        if (deleteModels != null && deleteModels.size() > 0) {
            int size = deleteModels.size();
            Long[] ids = new Long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = deleteModels.get(i).getId();
            }
            // The ids are written into the SQL text instead of being bound, so {5, 9} becomes "id
            // IN (5,9)" with null selection arguments.
            DBOperation dbOperation = dbProvider.applyDelete(String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids)), null);
            operations.add(dbOperation);
        }

        try {
            dbProvider.applyBatch(operations, MatchURI.FAVOR);
            return true;
        } catch (OperationApplicationException e) {
            Logger.e(TAG, "updateFavor() called " + e.getMessage());
        }
        return false;
    }


    /**
     * Deletes by message uuid and returns true only when at least one row was removed. A null or
     * empty array returns false.
     */
    public static final boolean deleteFavor(String ids[]) {

        if (ids == null || ids.length == 0) return false;
        boolean isSuccess;
        AppDbProvider dbProvider = new AppDbProvider();
        String[] placeholders = new String[ids.length];
        // Builds one "?" per uuid, so three uuids give "msgUuid IN (?,?,?)" with the uuids bound
        // as arguments.
        for (int i = 0; i < ids.length; i++) {
            placeholders[i] = "?";
        }
        int raw = dbProvider.delete(MatchURI.FAVOR, String.format(SELECT_BY_MSG_IDS, TextUtils.join(",", placeholders)), ids);
        if (raw <= 0) {
            Logger.e(TAG, "deleteFavor() called delete error");
        }
        isSuccess = raw > 0;
        return isSuccess;
    }

    /**
     * Deletes by row id. The ids are joined into the SQL text, so {3, 8} gives "id IN (3,8)".
     * Returns true only when at least one row was removed.
     */
    public static final boolean deleteFavor(Long ids[]) {

        if (ids == null || ids.length == 0) return false;
        boolean isSuccess;
        AppDbProvider dbProvider = new AppDbProvider();
        int raw = dbProvider.delete(MatchURI.FAVOR, String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids)), null);
        if (raw <= 0) {
            Logger.e(TAG, "deleteFavor() called delete error");
        }
        isSuccess = raw > 0;
        return isSuccess;
    }

    /**
     * Changes only createTime and state, matching each row by its msgUuid. Returns false for a
     * null or empty list. One model checks the update count. Several go through one batch, where
     * only an exception marks failure.
     */
    public static final boolean updateFavor(List<FavorModel> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        boolean isSuccess = true;
        AppDbProvider dbProvider = new AppDbProvider();
        long len = models.size();
        if (len == 1) {
            long rst = dbProvider.update(MatchURI.FAVOR, FavorTable.getCreateTimeAndStateCv(
                    models.get(0).getCreateTime(), models.get(0).getState()), SELECTION, new String[]{models.get(0).getMsgUUID()});
            if (rst <= 0) {
                isSuccess = false;
            }
        } else {
            ArrayList<DBOperation> operations = new ArrayList<>((int) len);
            for (int i = 0; i < len; i++) {
                DBOperation operation = dbProvider.applyUpdate(FavorTable.getCreateTimeAndStateCv(
                        models.get(i).getCreateTime(), models.get(i).getState()), SELECTION, new String[]{models.get(i).getMsgUUID()});
                operations.add(operation);
            }
            try {
                dbProvider.applyBatch(operations, MatchURI.FAVOR);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Returns null for a null array or a null cursor. If reading a row throws, the error is logged
     * and the rows read so far are returned.
     */
    public static final List<FavorModel> query(Long[] ids) {
        if (ids == null) return null;
        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections, String.format(SELECT_BY_FAVOR_ID, TextUtils.join(",", ids)), null, null);
        if (cr == null) return null;
        List<FavorModel> models = new ArrayList<>(ids.length);
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }


    /**
     * Returns null for an empty uuid. The loop keeps overwriting model, so if several rows share
     * the uuid the last row read wins. If no row matches, the result is null.
     */
    public static final FavorModel query(String msgUuid) {
        if (TextUtils.isEmpty(msgUuid))
            return null;

        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections, SELECTION, new String[]{msgUuid}, null);
        if (cr == null) return null;
        FavorModel model = null;
        try {
            while (cr.moveToNext()) {
                model = getModel(cr);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return model;
    }

    /**
     * With maxTime > 0 this selects rows older than maxTime. Otherwise it selects rows with
     * createTime > maxTime. Either way states 12 and 2 and types outside SUPPROT_TYPES are
     * excluded, results are newest first, and at most limit rows come back. For example, maxTime
     * 1000 and limit 20 give "createTime < 1000 AND state != 12 and state != 2 and type in
     * (1,2,4,...)". Passing the createTime of the last returned row fetches the next older block.
     */
    public static final List<FavorModel> query(long maxTime, int limit) {
        AppDbProvider dbProvider = new AppDbProvider();
        String where = String.format(
                (maxTime > 0 ? "createTime < %d AND " : "createTime > %d AND ") +
                        "state != %d and state != %d and type in (%s)",
                maxTime, 12, 2,
                SUPPROT_TYPES);
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections, where, null, "createTime DESC", limit + "");
        if (cr == null) return null;
        List<FavorModel> models = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, "query  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }


    /**
     * Reads every row with no state or type filter, ordered only by createTime.
     */
    public static final List<FavorModel> queryAll(boolean isAsc) {
        AppDbProvider dbProvider = new AppDbProvider();
        String order = "createTime";
        if (isAsc) {
            order += " ASC";
        } else {
            order += " DESC";
        }
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections, null, null, order);
        if (cr == null) return null;
        List<FavorModel> models = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }

    /**
     * Reads columns by name, so every column named here must be in the projection the caller
     * passed to query.
     */
    private static FavorModel getModel(Cursor cursor) {
        FavorModel favorModel = new FavorModel();
        favorModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
        favorModel.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        favorModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
        favorModel.setFromGid(cursor.getString(cursor.getColumnIndex("fromGid")));
        favorModel.setFromUid(cursor.getString(cursor.getColumnIndex("fromUid")));
        favorModel.setMsgUUID(cursor.getString(cursor.getColumnIndex("msgUuid")));
        favorModel.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
        favorModel.setFileExpire(cursor.getInt(cursor.getColumnIndex("fileExpire")));
        favorModel.setFileCreateTime(cursor.getLong(cursor.getColumnIndex("fileCreateTime")));
        favorModel.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        favorModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
        favorModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
        favorModel.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
        favorModel.setSearchKey(cursor.getString(cursor.getColumnIndex("searchKey")));
        return favorModel;
    }

    /**
     * Swallows and logs close errors, so a failing close never replaces the result the caller is
     * about to return.
     */
    private static void closeCursor(Cursor cr) {
        try {
            if (cr != null) {
                cr.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "closeCursor  " + e.getMessage());
        }
    }

    /**
     * Groups rows by (fromUid, fromGid), so each sender pair appears once. Groups are ordered by
     * createTime descending and capped at 50. Returns null only when the cursor is null.
     */
    public static List<Pair<String, String>> getAllIds() {

        AppDbProvider dbProvider = new AppDbProvider();
        Cursor cr = dbProvider.query(MatchURI.FAVOR, new String[]{"fromUid", "fromGid"}, null, null, "fromUid, fromGid", null, "createTime DESC", "" + 50);

        if (cr == null) return null;
        List<Pair<String, String>> pairs = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                String fromUid = cr.getString(cr.getColumnIndex("fromUid"));
                String fromGid = cr.getString(cr.getColumnIndex("fromGid"));
                pairs.add(new Pair<>(fromUid, fromGid));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return pairs;
    }

    /**
     * Removes every row whose type is not listed in SUPPROT_TYPES. The deleted count is not
     * checked.
     */
    public static final void deleteDirtyData() {
        AppDbProvider dbProvider = new AppDbProvider();
        dbProvider.delete(MatchURI.FAVOR, String.format("type not in (%s)",
                SUPPROT_TYPES), null);
    }

    /**
     * Matches rows of a search type and a visible state whose searchKey contains the escaped key,
     * or whose sender pair matches the key through FavorHelper. The key is written into the LIKE
     * text, while sender ids are bound as arguments. At most 50 rows come back, newest first.
     * Returns null only when the cursor is null.
     */
    public static ArrayList<FavorModel> fuzzySearch(String key) {
        String parseKey = CommonTableHelper.escapeSearch(key);
        AppDbProvider provider = new AppDbProvider();
        String typeStr = String.format("type in (%s)", SUPPROT_TYPES_SEARCH);
        String stateStr = String.format("state in (%s)", VISIBLE_STATUS);
        String selection = typeStr + " and " + stateStr;
        String starTeams = CommonTableHelper.assembleSearchWithEscape(String.format("searchKey like '%s'", "%" + parseKey + "%"));
        // Opens the parenthesis that closes after any sender clauses are appended, so the OR terms
        // stay inside it and the type and state filters apply to all of them.
        String matchSelection = selection + " and (" + starTeams;
        // Only the at most 50 pairs from getAllIds are tested against the key, so senders outside
        // them can match only through searchKey.
        List<Pair<String, String>> datas = getAllIds();
        if (datas == null) datas = new ArrayList<>();
        List<Pair<String, String>> hintDatas = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();
        if (!datas.isEmpty()) {
            for (Pair<String, String> data : datas) {
                // group entries match on the team nickname, others on the user name
                if (!TextUtils.isEmpty(data.second)) {
                    if (FavorHelper.hintTeamNickName(data.second, data.first, parseKey)) {
                        hintDatas.add(data);
                    }
                } else if (FavorHelper.hintUserName(data.first, parseKey)) {
                    hintDatas.add(data);
                }
            }
        }
        if (!hintDatas.isEmpty()) {
            StringBuilder userSelection = new StringBuilder();
            for (int i = 0; i < hintDatas.size(); i++) {
                // AND binds tighter than OR, so a group pair adds "OR fromUid = ? AND fromGid = ?"
                // as one term. For example, hints (u1, null) and (u2, g2) add " OR fromUid = ? OR
                // fromUid = ? AND fromGid = ?" with arguments u1, u2, g2.
                userSelection.append(" OR fromUid = ?");
                // A null uid is bound as an empty string, keeping each placeholder paired with a
                // non-null argument.
                selectionArgs.add(hintDatas.get(i).first == null ? "" : hintDatas.get(i).first);
                String gid = hintDatas.get(i).second == null ? "" : hintDatas.get(i).second;
                if (!TextUtils.isEmpty(gid)) {
                    userSelection.append(" AND fromGid = ?");
                    selectionArgs.add(gid);
                }
            }
            matchSelection += userSelection.toString();
        }
        matchSelection += ")";
        // Passes null instead of an empty array when no sender clause was added.
        String[] args = selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
        Cursor cr = provider.query(MatchURI.FAVOR, FavorTable.selections, matchSelection, args, "createTime DESC", "" + 50);
        if (cr == null) return null;
        ArrayList<FavorModel> models = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }

    /**
     * Selects only rows with state 11, ordered by createTime in the requested direction.
     */
    public static List<FavorModel> queryUnSyncAddFavors(boolean isAsc) {
        AppDbProvider dbProvider = new AppDbProvider();
        String order = "createTime";
        if (isAsc) {
            order += " ASC";
        } else {
            order += " DESC";
        }
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections,
                "state = 11", null, order);
        if (cr == null) return null;
        List<FavorModel> models = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }

    /**
     * Selects only rows with state 12. The same state is excluded by the paged query.
     */
    public static List<FavorModel> queryUnSyncDeleteFavors(boolean isAsc) {
        AppDbProvider dbProvider = new AppDbProvider();
        String order = "createTime";
        if (isAsc) {
            order += " ASC";
        } else {
            order += " DESC";
        }
        Cursor cr = dbProvider.query(MatchURI.FAVOR, FavorTable.selections,
                "state = 12", null, order);
        if (cr == null) return null;
        List<FavorModel> models = new ArrayList<>();
        try {
            while (cr.moveToNext()) {
                models.add(getModel(cr));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cr);
        }
        return models;
    }
}
