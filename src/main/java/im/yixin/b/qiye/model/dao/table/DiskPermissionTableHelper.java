/*
 * Copies cloud-disk permission records into DiskPermissionTable, one replacing insert per record
 * through AppDbProvider. Each PermissionMetaData field is mapped to its column constant, and a
 * null or empty list writes nothing.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;

import java.util.List;

public class DiskPermissionTableHelper {
    private static final String TAG = "clouddisk";

    public static final void update(List<PermissionMetaData> data) {
        if (data != null && !data.isEmpty()) {
            Logger.d(TAG, "update disk permission");
            AppDbProvider provider = new AppDbProvider();
            ContentValues vs = null;
            // No transaction wraps the loop, so each record is written on its own. Nothing is
            // caught here, so an exception part-way reaches the caller after the earlier rows have
            // already been written.
            for (PermissionMetaData item : data) {
                vs = new ContentValues();
                vs.put(DiskPermissionTable.Columns.ID, item.getId());
                vs.put(DiskPermissionTable.Columns.CREATE_TIME, item.getCreateTime());
                vs.put(DiskPermissionTable.Columns.CREATE_UID, item.getCreator());
                vs.put(DiskPermissionTable.Columns.SCOPE_NAME, item.getScopeName());
                // Model and table names differ: fileId fills directoryId, creator fills createUid,
                // updator fills updateUid and roleType fills role.
                vs.put(DiskPermissionTable.Columns.DIRECTORY_ID, item.getFileId());
                vs.put(DiskPermissionTable.Columns.UPDATE_TIME, item.getUpdateTime());
                vs.put(DiskPermissionTable.Columns.UPDATE_UID, item.getUpdator());
                vs.put(DiskPermissionTable.Columns.ROLE, item.getRoleType());
                vs.put(DiskPermissionTable.Columns.SCOPE_TYPE, item.getScopeType());
                vs.put(DiskPermissionTable.Columns.SCOPE_VALUE, item.getScopeValue());
                provider.insertOrReplace(MatchURI.DISK_PERMISSION, vs);
            }
        }
    }
}
