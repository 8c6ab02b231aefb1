/*
 * Checks that FavorTable's upgrade from version 7 adds the file expiry and file creation time
 * columns to an existing favourites table. The test creates an older three-column table by hand,
 * runs onUpgrade from 7 to 20, and then asks AppDatabaseHelper.checkColumnExist for each new
 * column.
 */
package im.yixin.b.qiye.model.dao.table;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavorTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void upgradeFrom7AddsTheFileColumns() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("t.db").getPath(), null);
        // The table already exists here, so the upgrade must add the columns to it rather than
        // create the table anew.
        db.execSQL("CREATE TABLE FavorTable(id LONG DEFAULT -1, type INTEGER DEFAULT 0, msgUuid VARCHAR PRIMARY KEY)");
        new FavorTable().onUpgrade(db, 7, 20);
        assertTrue(AppDatabaseHelper.checkColumnExist(db, FavorTable.TABLE_NAME, FavorTable.Columns.FILE_EXPIRE));
        assertTrue(AppDatabaseHelper.checkColumnExist(db, FavorTable.TABLE_NAME, FavorTable.Columns.FILE_CREATE_TIME));
        db.close();
    }
}
