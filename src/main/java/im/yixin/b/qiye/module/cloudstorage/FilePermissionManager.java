/*
 * Holds the current user's role for each corporate-disk file id in a concurrent map behind a
 * lazily created singleton, and answers role and rights checks from that map. syncDiskPermission
 * clears and refills the map.
 */
package im.yixin.b.qiye.module.cloudstorage;

import im.yixin.app.qiye.model.state.AppState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 角色管理
 */

public class FilePermissionManager {
    //文件权限角色
    public static final int ROLE_SUPER = 0;
    /**
     * Lower values carry more rights, and canAdmin, canEdit and isCorpRootAdminAbove depend on
     * that numeric order.
     */
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_EDITOR = 2;
    public static final int ROLE_VIEWER = 3;

    private FilePermissionManager() {
    }

    /**
     * The holder class creates the instance on the first call to getInstance, and class
     * initialization makes that creation thread-safe.
     */
    static class Inner {
        private static FilePermissionManager sInstance = new FilePermissionManager();
    }

    public static FilePermissionManager getInstance() {
        return Inner.sInstance;
    }

    //fileid:rolatype
    private Map<Long, Integer> mPermissionForFile = new ConcurrentHashMap<>();


    public void resetPermission() {
        mPermissionForFile.clear();
    }

    /**
     * 角色变化了
     *
     * @param fileId
     * @param type
     */
    public void update(long fileId, int type) {
        mPermissionForFile.put(fileId, type);
    }

    /**
     * 获取文件角色
     *
     * @param fileId
     * @param isCorpDisk
     * @return
     */
    public int getFileRole(long fileId, boolean isCorpDisk) {
        if (isCorpDisk == false) {
            //个人Disk不进权限控制
            return ROLE_SUPER;
        }

        //非个人Disk角色都是从权限表中获得
        if (AppState.getLoginStatus() == 3) {
            //该登录状态下默认有所有权限
            return ROLE_SUPER;
        }

        // Ids missing from the map fall back to ROLE_VIEWER, and that includes any id read between
        // a reset and its refill.
        Integer roletype = mPermissionForFile.get(fileId);
        if (roletype != null) {
            return roletype;
        }

        return ROLE_VIEWER;
    }

    public boolean canAdmin(int role) {
        return role <= ROLE_ADMIN;
    }

    public boolean canEdit(int role) {
        return role <= ROLE_EDITOR;
    }

    public static boolean isCorpRootAdminAbove() {
        int role = getInstance().getFileRole(0, true);
        // This is the same test as canAdmin, applied to id 0.
        return role == FilePermissionManager.ROLE_SUPER || role == FilePermissionManager.ROLE_ADMIN;
    }
}
