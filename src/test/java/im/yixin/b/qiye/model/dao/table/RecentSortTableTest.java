/*
 * Checks that RecentSortTable keeps one row per account, contact and type. insertOrReplace
 * overwrites the row with the same three values, while a plain insert of an existing triple
 * returns -1 and changes nothing. Each test opens a new temporary database whose table is built by
 * upgrading from version 0, and row builds the four written columns.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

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
public class RecentSortTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final RecentSortTable table = new RecentSortTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        table.onUpgrade(db, 0, 20);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * time is the only value that is not part of the key, so the assertions read it to tell which
     * write survived.
     */
    private static ContentValues row(String account, String contact, int type, long time) {
        ContentValues v = new ContentValues();
        v.put(RecentSortTable.Columns.ACCOUNT, account);
        v.put(RecentSortTable.Columns.CONTACTID, contact);
        v.put(RecentSortTable.Columns.TYPE, type);
        v.put(RecentSortTable.Columns.TIME, time);
        return v;
    }

    @Test
    public void oneRowPerAccountContactAndType() {
        table.insertOrReplace(db, row("acc1", "c1", RecentSortTable.TYPE_CLEAR, 1));
        table.insertOrReplace(db, row("acc1", "c1", RecentSortTable.TYPE_STICKTOP, 2));
        table.insertOrReplace(db, row("acc2", "c1", RecentSortTable.TYPE_CLEAR, 3));
        // Same triple as the first write, so the first write's time 1 is replaced by 4.
        table.insertOrReplace(db, row("acc1", "c1", RecentSortTable.TYPE_CLEAR, 4));
        // Plain insert of the existing sticktop triple is refused, and its time stays 2.
        assertEquals(-1, table.insert(db, row("acc1", "c1", RecentSortTable.TYPE_STICKTOP, 5)));

        // Three rows remain, (acc1,c1,CLEAR), (acc1,c1,STICKTOP) and (acc2,c1,CLEAR): rows that
        // differ only in account or only in type coexist.
        assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + table.getName(), null));
        assertEquals(4, DatabaseUtils.longForQuery(db, "SELECT time FROM " + table.getName()
                + " WHERE account=? AND contactId=? AND type=?", new String[]{"acc1", "c1", "" + RecentSortTable.TYPE_CLEAR}));
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT time FROM " + table.getName()
                + " WHERE account=? AND contactId=? AND type=?", new String[]{"acc1", "c1", "" + RecentSortTable.TYPE_STICKTOP}));
    }
}
