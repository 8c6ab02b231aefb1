/*
 * Checks BgRecordTable directly against a fresh WCDB database file made for each test. onUpgrade
 * must be called first to create the table. It does so only when the old version is below 7. With
 * the table in place, a record written through getContentValuesByRecode is read back column by
 * column, and row ids must keep growing after a delete.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.network.background.request.BgRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgRecordTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final BgRecordTable table = new BgRecordTable();

    @Before
    public void setUp() throws Exception {
        // A new file in the per-test temporary folder gives every test an empty database.
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Counts sqlite_master entries of type table with this table's name; exactly one means the
     * table exists.
     */
    private boolean tableExists() {
        return DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.getName()}) == 1;
    }

    @Test
    public void tableIsAddedOnlyForDatabasesBeforeVersion7() {
        // Upgrading from version 7 leaves the table out, and upgrading from 6 adds it, so 7 is the
        // first version that already has it.
        table.onUpgrade(db, 7, 20);
        assertFalse(tableExists());
        table.onUpgrade(db, 6, 20);
        assertTrue(tableExists());
    }

    @Test
    public void recordRoundTripsThroughSelectionsAndDeletedIdsAreNotReused() {
        // Old version 0 is below 7, so the table is created before the insert.
        table.onUpgrade(db, 0, 20);
        BgRecord r = new BgRecord();
        r.setAddress("addr");
        r.setCmd(12);
        r.setBody("{\"a\":1}");
        r.setAddTimes(1);
        r.setIntervalTimes(5);
        r.setTotalTimes(3);
        r.setExtraStr("x");
        r.setCreateTime(1700000000123L);
        r.setCreateTransKey("1_2_3");
        // insert returns the new row id, which the query and delete below use.
        long id1 = table.insert(db, BgRecordTable.getContentValuesByRecode(r));

        try (Cursor c = table.query(db, BgRecordTable.selections, "_id=?", new String[]{"" + id1}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("addr", c.getString(c.getColumnIndexOrThrow(BgRecordTable.Columns.ADDRESS)));
            assertEquals(12, c.getInt(c.getColumnIndexOrThrow(BgRecordTable.Columns.CMD)));
            assertEquals("{\"a\":1}", c.getString(c.getColumnIndexOrThrow(BgRecordTable.Columns.BODY)));
            assertEquals(5, c.getInt(c.getColumnIndexOrThrow(BgRecordTable.Columns.INTERVALTIMES)));
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow(BgRecordTable.Columns.TOTALTIMES)));
            // This value is beyond the int range, so a correct read proves the column keeps the
            // full long.
            assertEquals(1700000000123L, c.getLong(c.getColumnIndexOrThrow(BgRecordTable.Columns.CREATE_TIME)));
            assertEquals("1_2_3", c.getString(c.getColumnIndexOrThrow(BgRecordTable.Columns.CREATE_TRANS_KEY)));
        }

        table.delete(db, "_id=?", new String[]{"" + id1});
        long id2 = table.insert(db, BgRecordTable.getContentValuesByRecode(r));
        // The row inserted after the delete must get a larger id than the deleted one, not reuse
        // it.
        assertTrue(id2 > id1);
    }
}
