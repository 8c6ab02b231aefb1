package im.yixin.qiye.common.storage;

/**
 * The kinds of files the app keeps, each in its own folder under the storage root, with the free
 * space a new one needs.
 */
public enum FileType {
    TYPE_AUDIO("audio/", 2 * 1024 * 1024L),
    TYPE_IMAGE("image/", 4 * 1024 * 1024L),
    TYPE_THUMB_IMAGE("thumb/", 1024 * 1024L),
    TYPE_VIDEO("video/", 20 * 1024 * 1024L),
    TYPE_FILE("file/", 10 * 1024 * 1024L),
    TYPE_TEMP("temp/", 2 * 1024 * 1024L);

    private final String storagePath;
    private final long storageMinSize;

    FileType(String storagePath, long storageMinSize) {
        this.storagePath = storagePath;
        this.storageMinSize = storageMinSize;
    }

    /** The folder under the storage root, ending in "/". */
    public String getStoragePath() {
        return storagePath;
    }

    /** Bytes that must be free to store a file of this kind. */
    public long getStorageMinSize() {
        return storageMinSize;
    }
}
