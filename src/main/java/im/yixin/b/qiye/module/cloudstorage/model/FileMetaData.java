/*
 * Holds one cloud-storage entry as plain fields that fastjson fills through the setters. The
 * derived getters are marked serialize = false, so computed values such as the display name and
 * local path are never written out as JSON fields. getFileName feeds getLocalPath, which sits
 * under getLocalDir. That directory is keyed by disk type, id and version, so each version of an
 * entry downloads into its own folder.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.storage.StorageDirs;

import java.io.File;
import java.io.Serializable;

/**
 * A file or folder of the corporate (diskType 0) or personal (diskType 1) cloud storage, as the
 * sync calls send it and the disk storage table keeps it. Type 0 is a folder; a file's name and
 * suffix are kept apart. state 2 marks an entry deleted on the server.
 */
public class FileMetaData implements FileItem, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server id, combined with diskType and version in getLocalDir.
     */
    long id;
    String name;
    int diskType;
    /**
     * 0 means folder (see isDirectory); any other value is treated as a file.
     */
    int type;
    String suffix;
    long size;
    /**
     * Part of the local directory name, so a new version never reuses the folder of an older
     * download.
     */
    int version;
    long parentId;
    long createTime;
    /**
     * Compared as decimal text with the signed-in account in isOwner.
     */
    long createUid;
    long updateTime;
    long updateUid;
    int state;
    String downloadUrl;
    String previewUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiskType() {
        return diskType;
    }

    public void setDiskType(int diskType) {
        this.diskType = diskType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateUid() {
        return createUid;
    }

    public void setCreateUid(long createUid) {
        this.createUid = createUid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(long updateUid) {
        this.updateUid = updateUid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @JSONField(serialize = false)
    public boolean isDirectory() {
        return type == 0;
    }

    /** Corporate disk (diskType 0) rather than the personal one. */
    @JSONField(serialize = false)
    public boolean isCorpDiskFile() {
        return diskType == 0;
    }

    /** Made by the signed-in user. */
    @JSONField(serialize = false)
    public boolean isOwner() {
        // String.valueOf turns, for example, createUid 1024 into "1024", which must equal
        // AppState.getAccount() exactly; a different account format never matches.
        return TextUtils.equals(String.valueOf(createUid), AppState.getAccount());
    }

    /** The name as shown: a file's name with its suffix. */
    @JSONField(serialize = false)
    @Override
    public String getFileName() {
        // Folders and suffix-less files show the bare name; for example, name "report" with suffix
        // "pdf" gives "report.pdf".
        if (isDirectory() || TextUtils.isEmpty(suffix)) {
            return name;
        }
        return name + "." + suffix;
    }

    @JSONField(serialize = false)
    @Override
    public boolean isUpload() {
        // Entries that come from the server are never pending uploads, so this is constant false.
        return false;
    }

    /** Where this version of the file is kept once downloaded. */
    @JSONField(serialize = false)
    public String getLocalDir() {
        return StorageDirs.getFileDir() + File.separator + "disk" + File.separator + diskType + "_" + id + "_" + version;
    }

    @JSONField(serialize = false)
    public String getLocalPath() {
        // The folder plus the display name, so the same example with "report.pdf" gives
        // .../disk/1_42_3/report.pdf.
        return getLocalDir() + File.separator + getFileName();
    }

    @Override
    public String toString() {
        // Prints only identity and location fields; URLs, size, times and uids are left out.
        return "FileMetaData{id=" + id + ", name=" + name + ", diskType=" + diskType + ", type=" + type
                + ", parentId=" + parentId + ", version=" + version + "}";
    }
}
