/*
 * Mutable record of one file upload, holding local and remote paths, directory id, disk type,
 * sizes, status and failure reason, which FileUploadViewHolder reads to draw its row. It always
 * reports itself as an upload item, which lets a mixed list tell it apart from other FileItem
 * entries.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

public class DiskFileUploadRecord implements FileItem {
    String remotePath;
    String localPath;
    long directoryId;
    int diskType;
    int status;
    /**
     * Total size and amount uploaded so far, both formatted as file sizes; the row shows upload *
     * 100 / total as a percent, so 512 of 2048 gives 25.
     */
    long total;
    long upload;
    long timetag;
    String failReason;
    String fileName;
    boolean newFile;

    public DiskFileUploadRecord() {
    }

    /**
     * Copies every field one by one; FileUploadViewHolder uses this to build a fresh record when a
     * failed upload is retried, leaving the original object untouched.
     */
    public DiskFileUploadRecord(DiskFileUploadRecord fur) {
        this.remotePath = fur.remotePath;
        this.localPath = fur.localPath;
        this.directoryId = fur.directoryId;
        this.diskType = fur.diskType;
        this.status = fur.status;
        this.total = fur.total;
        this.upload = fur.upload;
        this.timetag = fur.timetag;
        this.failReason = fur.failReason;
        this.fileName = fur.fileName;
        this.newFile = fur.newFile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDirectoryId() {
        return directoryId;
    }

    public void setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
    }

    public int getDiskType() {
        return diskType;
    }

    public void setDiskType(int diskType) {
        this.diskType = diskType;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUpload() {
        return upload;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public void setNewFile(boolean newFile) {
        this.newFile = newFile;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    @Override
    public boolean isUpload() {
        return true;
    }

    /**
     * Values for status; FileUploadViewHolder draws READY, RUNNING and FAILED and has no branch
     * for SUCC.
     */
    public static final int STATUS_SUCC = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RUNNING = 3;
}
