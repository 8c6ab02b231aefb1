/*
 * Checks that a search key run through CommonTableHelper.escapeSearch, used with a selection
 * wrapped by assembleSearchWithEscape, matches LIKE wildcards and special characters as plain
 * text. setUp builds the label table in a fresh temporary database and inserts six names in pairs,
 * each next to a near-miss that an unescaped pattern would also match. search wraps the escaped
 * key in "%…%" and returns the matching names in ID order. Each test gets its own database file,
 * which tearDown closes.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonTableHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SQLiteDatabase db;
    private final LabelTable labels = new LabelTable();

    @Before
    public void setUp() throws Exception {
        db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        // Upgrading from version 0 builds the label table in the empty file, so the inserts below
        // have a table to write to.
        labels.onUpgrade(db, 0, 20);
        String[] names = {"50%_a", "50xxa", "a/b", "ab", "O'Neil", "ONeil"};
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            // IDs run 1 to 6 in array order, and search sorts by ID, so the results come back in
            // this order.
            v.put(LabelTable.Columns.ID, i + 1);
            v.put(LabelTable.Columns.NAME, names[i]);
            labels.insert(db, v);
        }
    }

    @After
    public void tearDown() {
        db.close();
    }

    private List<String> search(String key) {
        String selection = CommonTableHelper.assembleSearchWithEscape(LabelTable.Columns.NAME + " LIKE ?");
        List<String> found = new ArrayList<>();
        try (Cursor c = labels.query(db, new String[]{LabelTable.Columns.NAME}, selection,
                new String[]{"%" + CommonTableHelper.escapeSearch(key) + "%"}, LabelTable.Columns.ID)) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        return found;
    }

    @Test
    public void escapedKeysMatchWildcardsAndEscapeCharLiterally() {
        assertEquals(List.of("50%_a"), search("50%_"));
        // The slash key must match only "a/b" and not its neighbour "ab".
        assertEquals(List.of("a/b"), search("a/b"));
        assertEquals(List.of("O'Neil"), search("O'N"));
        // An empty key stays empty and a null key stays null rather than failing.
        assertEquals("", CommonTableHelper.escapeSearch(""));
        assertNull(CommonTableHelper.escapeSearch(null));
    }
}
