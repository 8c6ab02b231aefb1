package im.yixin.b.qiye.application;

/**
 * The outcome of a user action as a view model publishes it: success or not, and the data it
 * concerns.
 */
public class ActionResult<T> {

    private final boolean success;
    private final T data;

    public ActionResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
