/*
 * Checks that Task2LabelTable stores each label and task pair once. link inserts a pair and
 * returns insert's result, which is -1 when the row is refused. A repeated pair is refused, while
 * pairs that differ in either ID are accepted, giving three rows from four attempts. The table is
 * built by upgrading from version 0 in a fresh temporary database.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class Task2LabelTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final Task2LabelTable table = new Task2LabelTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        table.onUpgrade(db, 0, 20);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private long link(long label, long task) {
        ContentValues v = new ContentValues();
        v.put(Task2LabelTable.Columns.LABEL_ID, label);
        v.put(Task2LabelTable.Columns.TASK_ID, task);
        return table.insert(db, v);
    }

    @Test
    public void eachTaskLabelPairIsStoredOnce() {
        assertTrue(link(1, 1) != -1);
        // Same label and task as the line above, so the insert is refused.
        assertEquals(-1, link(1, 1));
        assertTrue(link(1, 2) != -1);
        assertTrue(link(2, 1) != -1);
        // Pairs (1,1), (1,2) and (2,1) are stored; the duplicate (1,1) added nothing.
        assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + table.getName(), null));
    }
}
