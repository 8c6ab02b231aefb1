/*
 * Tracks which team files and folders are busy, as reference counts keyed by group id, file id and
 * version. `addRef` marks a file and adds one to each ancestor found by walking parent ids through
 * the database; `removeRef` reverses that walk. `hasRef` therefore reports true for a marked file
 * or for any folder above one. Every map access is synchronized on the pool.
 */
package im.yixin.b.qiye.module.clouddisk;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;

import java.util.HashMap;
import java.util.Map;

public class TeamFileOpPool {

    private Map<String, Integer> mRunningMap;
    private CDiskDataSource mDataSource;

    public TeamFileOpPool(){
        mRunningMap = new HashMap<String, Integer>();
        mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
    }

    /**
     * A key already present returns true without touching any count, whether it came from an
     * earlier `addRef` or from being another file's ancestor. So adding the same file twice counts
     * once. Example: `addRef(A)` then `addRef(B)`, both in folder F, leaves A=1, B=1, F=2.
     */
    public boolean addRef(TeamFileMeta fileMeta){
        synchronized (this){
            String key = generateKey(fileMeta);
            if(mRunningMap.containsKey(key)){
                return true;
            }
            mRunningMap.put(key, 1);

            // handle its parents
            long parentId = fileMeta.getParentId();
            // The walk ends at a parent id of zero or below. A parent missing from the database
            // returns false, with the entries added so far kept.
            while (parentId > 0){
                TeamFileMeta parentMeta = mDataSource.getTeamFileMetaById(parentId);
                if(parentMeta == null){
                    return false;
                }
                key = generateKey(parentMeta);
                if(mRunningMap.containsKey(key)){
                    int count = mRunningMap.get(key);
                    mRunningMap.put(key, count + 1);
                }else{
                    mRunningMap.put(key, 1);
                }
                parentId = parentMeta.getParentId();
            }

            return true;
        }
    }

    public void removeRef(TeamFileMeta fileMeta){
        synchronized (this){
            if(fileMeta == null){
                return;
            }

            String key = generateKey(fileMeta);
            if(!mRunningMap.containsKey(key)){
                return;
            }

            // The file's own entry is dropped outright, not decremented. Continuing the example,
            // `removeRef(A)` removes A and leaves F=1, so `hasRef(F)` stays true until B is
            // removed too.
            mRunningMap.remove(key);
            // 处理父节点
            long parentId = fileMeta.getParentId();
            while (parentId > 0){
                TeamFileMeta parentMeta = mDataSource.getTeamFileMetaById(parentId);
                if(parentMeta == null){
                    return;
                }
                key = generateKey(parentMeta);
                if(mRunningMap.containsKey(key)){
                    int count = mRunningMap.get(key) - 1;
                    if(count <= 0){
                        mRunningMap.remove(key);
                    }else{
                        mRunningMap.put(key, count);
                    }
                }
                parentId = parentMeta.getParentId();
            }
        }
    }

    public boolean hasRef(TeamFileMeta fileMeta){
        if(fileMeta == null){
            return false;
        }
        String key = generateKey(fileMeta);
        synchronized (this){
            return mRunningMap.containsKey(key);
        }
    }

    /**
     * The version is part of the key, so a meta whose version changed after `addRef` maps to a
     * different key and no longer matches.
     */
    private String generateKey(TeamFileMeta teamFileMeta){
        return teamFileMeta != null ?
                teamFileMeta.getGroupId() + "_" + teamFileMeta.getFileId() + "_" + teamFileMeta.getVersion() :
                "null";
    }

}
