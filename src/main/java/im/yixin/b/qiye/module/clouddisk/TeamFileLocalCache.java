/*
 * Provides one shared helper that finds and manages the local team-file cache folder from
 * `StorageDirs`. Every path lookup first makes sure that folder exists, toasting and returning
 * null when it cannot. The delete methods resolve relative paths against it.
 */
package im.yixin.b.qiye.module.clouddisk;

import android.text.TextUtils;

import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;

/**
 * 1.TeamFile单独一个目录，TeamFile目录以下文件可以通过TeamFile接口进行删除；
 */
public class TeamFileLocalCache{

    private static TeamFileLocalCache sTeamFileLocalCache = null;
    private static final String ROOT_STORE = "TeamFile";

    private TeamFileLocalCache(){

    }

    public static TeamFileLocalCache getTeamFileLocalCache(){
        if(sTeamFileLocalCache == null){
            synchronized (TeamFileLocalCache.class){
                if(sTeamFileLocalCache == null){
                    sTeamFileLocalCache = new TeamFileLocalCache();
                }
            }
        }

        return sTeamFileLocalCache;
    }

    public boolean exist(TeamFileMeta teamFileMeta){
        return teamFileMeta != null && TeamFileUtil.exist(teamFileMeta.getAbsolutePath());
    }

    public String getAbsolutePath(String relativePath){
        return getTeamFileCachePath() + relativePath;
    }

    /**
     * Returns the root with a trailing separator so relative paths can be appended directly, e.g.
     * "<root>" plus "a.doc" gives "<root>/a.doc".
     */
    public String getTeamFileCachePath(){
        String filePath = StorageDirs.getTeamFileDir();
        if(initRootCache(filePath)){
            return filePath + File.separatorChar;
        }else{
            ToastUtils.showToast(AppState.getContext(), R.string.initialize_cache_error);
            return null;
        }
    }

    /**
     * Returns true when `rootPath` is a usable directory afterwards; an empty or null path gives
     * false without touching the disk.
     */
    public boolean initRootCache(String rootPath){
        if (TextUtils.isEmpty(rootPath)) {
            return false;
        }

        boolean r = false;
        File rdir = new File(rootPath);
        if (!rdir.exists()) {
            r = rdir.mkdirs();
        } else if (!rdir.isDirectory()) {
            // 创建cache文件夹失败的原因是，已经存在同名文件；
            File dst = new File(rdir.getAbsolutePath() + System.currentTimeMillis());
            // A plain file occupying the path is renamed to a timestamped name and deleted, so
            // that `mkdirs` can create the directory there.
            rdir.renameTo(dst);
            dst.delete();
            r = rdir.mkdirs();
        } else {
            r = true;
        }

        return r;
    }

    public boolean deleteCacheItem(String relativePath) throws IOException {
        String root = getTeamFileCachePath();
        // A null root short-circuits to false, so nothing is deleted when the cache folder cannot
        // be set up.
        return root != null && TeamFileUtil.deleteFile(root + relativePath);
    }

    public boolean deleteCacheDir(String relativePath) throws IOException {
        String root = getTeamFileCachePath();
        return root != null && TeamFileUtil.deleteDirectory(root + relativePath);
    }
}
