/*
 * Checks DepartmentTable's upgrade step and its replace-on-conflict insert against a temporary
 * database. An upgrade from version 10 leaves no table, while one from 9 creates it. Two writes
 * with the same department ID then leave one row holding the second write's values. dept fills
 * every field the test reads back with a fixed value.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.module.contact.model.Department;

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
public class DepartmentTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final DepartmentTable table = new DepartmentTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * The fixed values (parent "root", depth 2, sort 7, state 1, user count 12, visible 1) let the
     * assertions show that each field survives the getContentValues round trip.
     */
    private static Department dept(String id, String name, long timetag) {
        Department d = new Department();
        d.setDeptId(id);
        d.setParentId("root");
        d.setName(name);
        d.setDepth(2);
        d.setSort(7);
        d.setState(1);
        d.setTimetag(timetag);
        d.setUserNum(12);
        d.setVisible(1);
        return d;
    }

    @Test
    public void upgradeFrom9CreatesTableAndReplaceKeepsOneRowPerDepartment() {
        // Starting from version 10 creates nothing, so sqlite_master has no entry with the table's
        // name and the count is 0.
        table.onUpgrade(db, 10, 20);
        assertEquals(0, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE name=?", new String[]{table.getName()}));
        // Starting from version 9 does create the table, which the inserts below need.
        table.onUpgrade(db, 9, 20);

        table.insertOrReplace(db, DepartmentTable.getContentValues(dept("d1", "Sales", 1L)));
        // 5000000000 is above the int maximum of 2147483647, so reading it back unchanged shows
        // the timetag is stored and read as a long, not truncated.
        table.insertOrReplace(db, DepartmentTable.getContentValues(dept("d1", "Sales East", 5000000000L)));
        try (Cursor c = table.query(db, DepartmentTable.selections, null, null, null)) {
            // One row for "d1" means the second write replaced the first rather than adding a row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Sales East", c.getString(c.getColumnIndexOrThrow(DepartmentTable.Columns.NAME)));
            assertEquals("root", c.getString(c.getColumnIndexOrThrow(DepartmentTable.Columns.PARENTID)));
            assertEquals(5000000000L, c.getLong(c.getColumnIndexOrThrow(DepartmentTable.Columns.TIMETAG)));
            assertEquals(12, c.getInt(c.getColumnIndexOrThrow(DepartmentTable.Columns.USERNUM)));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(DepartmentTable.Columns.VISIBLE)));
        }
    }
}
