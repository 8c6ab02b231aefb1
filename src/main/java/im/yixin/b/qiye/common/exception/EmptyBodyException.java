package im.yixin.b.qiye.common.exception;

/**
 * A request that brought back no usable body: failed connection, a non-200 code or an empty answer.
 */
public class EmptyBodyException extends Exception {
    private static final long serialVersionUID = 1L;

    public EmptyBodyException(String message) {
        super(message);
    }

    public EmptyBodyException(Throwable cause) {
        super(cause);
    }

    public EmptyBodyException(String message, Throwable cause) {
        super(message, cause);
    }
}
