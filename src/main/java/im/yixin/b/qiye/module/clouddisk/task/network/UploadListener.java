package im.yixin.b.qiye.module.clouddisk.task.network;

/**
 * Told how many bytes of an upload went out in each round.
 */
public interface UploadListener {
    void onUploaded(long bytes);
}
