/*
 * Checks how EmailTable stores an Email. setUp builds the table by upgrading from version 1 in a
 * fresh temporary database. The test inserts one email twice: the second insert returns -1, and
 * exactly one row remains. The row read back has read flag 0 and a null attach URL, even though
 * both were set, while sender, recipient, timetag and message ID come back unchanged.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.module.work.email.Email;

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
public class EmailTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final EmailTable table = new EmailTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        // Upgrading from version 1 to 20 is what creates the table in the empty file for this
        // test.
        table.onUpgrade(db, 1, 20);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void mailIsStoredUnreadWithoutAttachUrlAndOncePerMid() {
        Email email = new Email();
        email.setMid("mid-1");
        // 1700000000001 does not fit in an int, so the timetag check below also covers long
        // storage.
        email.setTimetag(1700000000001L);
        email.setFrom("a@corp.example");
        email.setTo("b@corp.example");
        email.setSubject("hi");
        email.setAttachment(1);
        // The read flag and attach URL are set here only to show they are not what gets stored:
        // the row is expected to hold 0 and null instead.
        email.setIsRead(1);
        email.setAttachUrl("http://attach");
        email.setMsgId("msg-1");

        assertTrue(table.insert(db, EmailTable.getContentValues(email)) != -1);
        // The same mid a second time is refused with -1, so each mid is stored once.
        assertEquals(-1, table.insert(db, EmailTable.getContentValues(email)));

        try (Cursor c = table.query(db, EmailTable.selections, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The stored read flag is 0 although the email had 1.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow(EmailTable.Columns.READ)));
            assertNull(c.getString(c.getColumnIndexOrThrow(EmailTable.Columns.ATTACH_URL)));
            assertEquals("a@corp.example", c.getString(c.getColumnIndexOrThrow(EmailTable.Columns.FROM)));
            assertEquals("b@corp.example", c.getString(c.getColumnIndexOrThrow(EmailTable.Columns.TO)));
            assertEquals(1700000000001L, c.getLong(c.getColumnIndexOrThrow(EmailTable.Columns.TIMETAG)));
            assertEquals("msg-1", c.getString(c.getColumnIndexOrThrow(EmailTable.Columns.MSG_ID)));
        }
    }
}
