package im.yixin.b.qiye.common.task;

/**
 * A unit of background work known by a key, so it can be found and cancelled.
 */
public abstract class BaseTask {
    private String key;
    /** Set once the task was asked to stop. */
    public volatile boolean isCancel;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Does the work, on the thread that runs the task. */
    public abstract void doRun();

    /** Asks the task to stop; subclasses also stop what they started. */
    public void cancel() {
        isCancel = true;
    }

    public void setIsCancel(boolean cancel) {
        isCancel = cancel;
    }

    public boolean getIsCancel() {
        return isCancel;
    }
}
