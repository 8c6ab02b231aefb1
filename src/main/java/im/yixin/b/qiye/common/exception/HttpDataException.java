package im.yixin.b.qiye.common.exception;

/**
 * A server answer that could not be turned into the expected data.
 */
public class HttpDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpDataException(String message) {
        super(message);
    }

    public HttpDataException(Throwable cause) {
        super(cause);
    }

    public HttpDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
