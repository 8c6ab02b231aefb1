/*
 * Persists background request records (BgRecord) in the BGRECORD table. A record can be loaded,
 * added, deleted or updated one at a time. Rows are matched by their auto-increment _id, so delete
 * and update only reach rows whose id came back from getAllRecords. Each write catches and logs
 * its exception, so callers cannot see whether a write failed.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.network.background.request.BgRecord;

import java.util.ArrayList;

public class BgRecodeTableHelper {


    /**
     * Loads every stored record with the full column list in BgRecordTable.selections, in whatever
     * order the provider returns the rows.
     */
    public ArrayList<BgRecord> getAllRecords() {
        AppDbProvider dbProvider = new AppDbProvider();
        ArrayList<BgRecord> resultList = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = dbProvider.query(MatchURI.BGRECORD, BgRecordTable.selections, null, null, null);

            while (cur != null && cur.moveToNext()) {
                BgRecord record = new BgRecord();

                // The _id read here is the only link back to the row; deleteSingleRecord and
                // updateSingleRecord match on it.
                record.setId(cur.getInt(cur.getColumnIndex("_id")));
                record.setAddress(cur.getString(cur.getColumnIndex(BgRecordTable.Columns.ADDRESS)));
                record.setCmd(cur.getInt(cur.getColumnIndex(BgRecordTable.Columns.CMD)));
                record.setBody(cur.getString(cur.getColumnIndex(BgRecordTable.Columns.BODY)));
                record.setAddTimes(cur.getInt(cur.getColumnIndex(BgRecordTable.Columns.ADDTIMES)));
                record.setIntervalTimes(cur.getInt(cur.getColumnIndex(BgRecordTable.Columns.INTERVALTIMES)));
                record.setTotalTimes(cur.getInt(cur.getColumnIndex(BgRecordTable.Columns.TOTALTIMES)));
                record.setExtraStr(cur.getString(cur.getColumnIndex(BgRecordTable.Columns.EXTRASTR)));
                record.setCreateTime(cur.getLong(cur.getColumnIndex(BgRecordTable.Columns.CREATE_TIME)));
                record.setCreateTransKey(cur.getString(cur.getColumnIndex(BgRecordTable.Columns.CREATE_TRANS_KEY)));
                resultList.add(record);
            }
        } catch (Exception e) {
            // records read so far are returned
        } finally {
            if (cur != null)
                cur.close();
        }
        return resultList;
    }

    /**
     * The inserted values leave out _id, so the database assigns a new id. The record object
     * passed in keeps whatever id it already had.
     */
    public void addSingleRecord(BgRecord record) {
        if (record == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        try {
            dbProvider.insert(MatchURI.BGRECORD, BgRecordTable.getContentValuesByRecode(record));
        } catch (Exception e) {
            Logger.e("db", "add SingleRecord error:" + e.getMessage());
        }
    }

    /**
     * Deletes the row whose _id equals record.getId(); a record that was never loaded from the
     * table matches no row.
     */
    public void deleteSingleRecord(BgRecord record) {
        if (record == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String where = "_id = ?";
        try {
            dbProvider.delete(MatchURI.BGRECORD, where, new String[]{String.valueOf(record.getId())});

        } catch (Exception e) {
            Logger.e("db", "delete SingleRecord error, exception=" + e.getMessage());
        }
    }

    /**
     * Rewrites every column except _id for the row with the record's id, using the same value
     * mapping as the insert.
     */
    public void updateSingleRecord(BgRecord record) {
        if (record == null) {
            return;
        }
        AppDbProvider dbProvider = new AppDbProvider();
        String where = "_id = ?";

        try {
            dbProvider.update(MatchURI.BGRECORD, BgRecordTable.getContentValuesByRecode(record), where,
                    new String[]{String.valueOf(record.getId())});

        } catch (Exception e) {
            Logger.e("db", "update SingleRecord error, exception=" + e.getMessage());
        }
    }
}
