/*
 * Checks that TeamNoticeTable keeps one read position per account and team. insertOrReplace with
 * an existing pair replaces its last read ID, and a different account with the same team gets its
 * own row. position writes only account, team and last read ID, so read_time comes from the column
 * default.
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
public class TeamNoticeTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final TeamNoticeTable table = new TeamNoticeTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        table.onUpgrade(db, 0, 20);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static ContentValues position(String account, String team, String lastReadId) {
        ContentValues v = new ContentValues();
        v.put(TeamNoticeTable.Columns.ACCOUNT, account);
        v.put(TeamNoticeTable.Columns.TEAMID, team);
        v.put(TeamNoticeTable.Columns.LAST_READ_ID, lastReadId);
        return v;
    }

    @Test
    public void onePositionPerAccountAndTeamWithReadTimeDefaultingToZero() {
        table.insertOrReplace(db, position("acc1", "t1", "m1"));
        table.insertOrReplace(db, position("acc2", "t1", "m2"));
        // Same account and team as the first write, so "m1" is replaced by "m3".
        table.insertOrReplace(db, position("acc1", "t1", "m3"));

        // Two rows: (acc1,t1) and (acc2,t1).
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM team_notice", null));
        assertEquals("m3", DatabaseUtils.stringForQuery(db,
                "SELECT last_read_id FROM team_notice WHERE account=? AND teamid=?", new String[]{"acc1", "t1"}));
        // read_time was never written, and stringForQuery reads its default back as the text "0".
        assertEquals("0", DatabaseUtils.stringForQuery(db,
                "SELECT read_time FROM team_notice WHERE account=? AND teamid=?", new String[]{"acc2", "t1"}));
    }
}
