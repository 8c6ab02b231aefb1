/*
 * Checks VoiceTransTable's value building and its one-text-per-message rule. getInsertValues
 * returns empty values when the message ID is empty or the text is null. A second insert for the
 * same message ID returns -1, and the first text stays. The table is built by upgrading from
 * version 6 in a fresh temporary database.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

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
public class VoiceTransTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final VoiceTransTable table = new VoiceTransTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        table.onUpgrade(db, 6, 20);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void incompleteInputGivesNoValuesAndEachMessageHoldsOneText() {
        // An empty message ID gives no values at all.
        assertEquals(0, VoiceTransTable.getInsertValues("", "text").size());
        assertEquals(0, VoiceTransTable.getInsertValues("m1", null).size());

        assertTrue(table.insert(db, VoiceTransTable.getInsertValues("m1", "hello")) != -1);
        // A second text for "m1" is refused, so the query below finds only "hello".
        assertEquals(-1, table.insert(db, VoiceTransTable.getInsertValues("m1", "other")));
        try (Cursor c = table.query(db, VoiceTransTable.selections, VoiceTransTable.Columns.MSGID + "=?",
                new String[]{"m1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("hello", c.getString(c.getColumnIndexOrThrow(VoiceTransTable.Columns.CONTENT)));
        }
    }
}
