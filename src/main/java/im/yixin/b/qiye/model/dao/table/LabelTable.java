/*
 * Defines the labels table schema, with a long id primary key and a name column, and creates it
 * during upgrades from versions 0 to 9.
 */
package im.yixin.b.qiye.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

public class LabelTable extends SQLTable {

    public static final String TAB_LABELS = "labels";

    @Override
    public String createTable() {
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ").append(getName()).append("(")
                .append(Columns.ID).append(" LONG PRIMARY KEY,")
                .append(Columns.NAME).append(" VARCHAR")
                .append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For any oldVersion from 0 to 9, the cases fall through to one CREATE TABLE IF NOT
        // EXISTS, so running it on an existing table does nothing. Any other oldVersion leaves the
        // schema unchanged.
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                db.execSQL(createTable());
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return TAB_LABELS;
    }

    public static final class Columns extends BaseColumns {
        public static final String ID = "id";
        public static final String NAME = "name";
    }

}
