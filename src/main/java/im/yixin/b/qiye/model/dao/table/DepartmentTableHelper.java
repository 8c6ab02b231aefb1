/*
 * Static helpers that read and write department rows through AppDbProvider and keep no state
 * between calls. The two writers open the department database with initDb, run their provider
 * calls inside one transaction, and log failures instead of rethrowing them. The reader maps every
 * row back to a Department and always returns a list, which is empty when nothing could be read.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTableHelper {
    private static final String TAG = "DepartmentTableHelper";

    /**
     * Null or empty input returns before any database is opened.
     */
    public static void insertOrUpdate(List<Department> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        AppDbProvider p = new AppDbProvider();
        SQLiteDatabase db = p.initDb(MatchURI.DEPARTMENT);
        db.beginTransaction();
        try {
            for (Department item : list) {
                // Before each row is replaced, the visibility held in DepartmentDataCache for the
                // same department id is copied onto the item, so rewriting department data keeps
                // the visible flag already known for it. Departments missing from the cache keep
                // whatever flag the item carries.
                Department depart = DepartmentDataCache.getInstance().getDepartment(item.getDeptId());
                if (depart != null) {
                    item.setVisible(depart.getVisible());
                }
                p.insertOrReplace(MatchURI.DEPARTMENT, DepartmentTable.getContentValues(item));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "insertOrUpdate " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    // With the first array, all departments are hidden and the listed ones shown;
    // otherwise all are shown and the ones listed in the second array hidden.
    public static void updateDepartmentVisible(String[] clear, String[] set) {
        if (clear == null && set == null) {
            return;
        }
        AppDbProvider p = new AppDbProvider();
        SQLiteDatabase db = p.initDb(MatchURI.DEPARTMENT);
        db.beginTransaction();
        // When clear is not null it wins and set is ignored entirely. For example, clear = {"a"}
        // first gives every row visible 0, then gives row a visible 1.
        int visible = (clear != null) ? 1 : 0;
        String[] departs = (clear != null) ? clear : set;
        try {
            ContentValues values = new ContentValues();
            values.put("visible", (clear != null) ? 0 : 1);
            // This bulk update has no where clause, so it must run before the per-id updates or it
            // would overwrite them.
            p.update(MatchURI.DEPARTMENT, values, null, null);
            for (int i = 0; i < departs.length; i++) {
                ContentValues values1 = new ContentValues();
                values1.put("visible", visible);
                p.update(MatchURI.DEPARTMENT, values1, "departmentId=?", new String[] {departs[i]});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "updateDepartmentVisible " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null cursor yields an empty list. An exception while reading a row stops the loop and
     * returns the departments built so far.
     */
    public static List<Department> getDepartments() {
        List<Department> list;
        Department dept;
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.DEPARTMENT, DepartmentTable.selections, null, null, null);
        list = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                dept = new Department();
                // Each named column must be in the projection DepartmentTable.selections. A
                // missing one gives index -1, and the read then throws into the catch below.
                dept.setDeptId(cursor.getString(cursor.getColumnIndex("departmentId")));
                dept.setName(cursor.getString(cursor.getColumnIndex("name")));
                dept.setDepth(cursor.getInt(cursor.getColumnIndex("depth")));
                dept.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
                dept.setUserNum(cursor.getInt(cursor.getColumnIndex("userNum")));
                dept.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                dept.setState(cursor.getInt(cursor.getColumnIndex("state")));
                dept.setTimetag(cursor.getLong(cursor.getColumnIndex("timetag")));
                dept.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
                list.add(dept);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Closes a cursor that may be null, logging and swallowing any exception from the close so it
     * can run in a finally without replacing the result.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "closeCursor  " + e.getMessage());
        }
    }
}
