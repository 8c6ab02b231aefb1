package im.yixin.b.qiye.application;

/**
 * An action's outcome built from a server reply: code 200 is success; the message is the server's.
 */
public class OperationResult<T> extends ActionResult<T> {

    public OperationResult(int code, String message, T data) {
        super(code == 200, message, data);
    }
}
