/*
 * One step of a directory path, holding id, name and disk type alongside a FileMetaData, and shown
 * by FilePathViewHolder. Two records are equal when id and disk type match, whatever their names.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

import java.io.Serializable;

public class PathRecord implements Serializable {

    FileMetaData fileMetaData;

    long id;

    String name;

    int diskType;

    /**
     * Builds its own FileMetaData from the three values and sets its type to 0.
     */
    public PathRecord(long id, String name, int diskType) {
        this.fileMetaData = new FileMetaData();
        fileMetaData.id = id;
        fileMetaData.name = name;
        fileMetaData.diskType = diskType;
        fileMetaData.type = 0;

        this.id = id;
        this.name = name;
        this.diskType = diskType;
    }

    public PathRecord(FileMetaData fileMetaData) {
        this.fileMetaData = fileMetaData;
        this.id = fileMetaData.id;
        this.name = fileMetaData.name;
        this.diskType = fileMetaData.diskType;
    }

    public FileMetaData getFileMetaData() {
        return fileMetaData;
    }

    public long getId() {
        return id;
    }

    /**
     * Setters change only this record's fields, not the wrapped FileMetaData, so the two can
     * diverge after a call.
     */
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathRecord that = (PathRecord) o;

        return id == that.id
                && diskType == that.diskType;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (diskType ^ (diskType >>> 32));
        return result;
    }
}
