package im.yixin.b.qiye.application;

/**
 * An action's outcome built from a server reply: code 200 is success; the message is the server's.
 */
public class OperationResult<T> extends ActionResult<T> {

    private final int code;
    private final String message;

    public OperationResult(int code, String message, T data) {
        super(code == 200, data);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
