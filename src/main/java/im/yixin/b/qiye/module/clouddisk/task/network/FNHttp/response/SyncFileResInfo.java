/*
 * A plain Serializable bean decoded by SyncFileTrans and ListRootsTrans. syncPullFileByPage stores
 * each entry of fileList, and it asks for the next page only while hasMore is true and the list is
 * neither null nor empty.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

import java.util.List;

import java.io.Serializable;

/**
 * A page of team files from the server, and whether more pages follow.
 */
public class SyncFileResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TeamFileMeta> fileList;
    private boolean hasMore;

    public List<TeamFileMeta> getFileList() {
        return fileList;
    }

    public void setFileList(List<TeamFileMeta> fileList) {
        this.fileList = fileList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
