package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * The organisation's cloud disk space: how much it may use and how much its files take.
 */
public class GetOrgResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long maxQuotaSpace;
    private long fileSpace;

    public long getMaxQuotaSpace() {
        return maxQuotaSpace;
    }

    public void setMaxQuotaSpace(long maxQuotaSpace) {
        this.maxQuotaSpace = maxQuotaSpace;
    }

    public long getFileSpace() {
        return fileSpace;
    }

    public void setFileSpace(long fileSpace) {
        this.fileSpace = fileSpace;
    }

    @Override
    public String toString() {
        return "GetOrgResInfo{maxQuotaSpace=" + maxQuotaSpace + ", fileSpace=" + fileSpace + "}";
    }
}
