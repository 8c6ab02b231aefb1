package im.yixin.b.qiye.application;

/**
 * The outcome of a user action as a view model publishes it: success or not, a message, and the
 * data it concerns.
 */
public class ActionResult<T> {

    private final boolean success;
    private final String message;
    private final T data;

    public ActionResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The text to show about the outcome, e.g. why it failed.
     */
    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
