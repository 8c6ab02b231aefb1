package im.yixin.b.qiye.module.clouddisk.task;

/**
 * A running request that RequestManager can stop.
 */
public interface IManageableTask {
    /** Stops the task; true when it was told to stop. */
    boolean stop();
}
