/*
 * A plain Serializable bean that syncPullFileByPage in CloudDiskUtils fills once for each page and
 * hands to SyncFileTrans to encode.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for a page of a team's files changed since timetag.
 */
public class SyncFileReqInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    /**
     * Set to the team's stored sync time; pages 0, 1 and 2 of one pull all keep the same value.
     */
    private long timetag;
    /**
     * Counts from 0, and with SYNC_PAGE_SIZE at 100 the caller asks for up to 100 entries on each
     * page.
     */
    private int page;
    private int pageSize;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
