package im.yixin.b.qiye.module.clouddisk.exceptions;

/**
 * A running cloud disk task stopped because it was cancelled.
 */
public class TaskCancelException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskCancelException() {
        super("task cancelled");
    }
}
