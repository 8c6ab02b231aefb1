/*
 * Checked exception that callers must catch or declare, carrying a message, an underlying cause,
 * or both.
 */
package im.yixin.b.qiye.common.exception;

/**
 * A failed HTTP exchange.
 */
public class HttpException extends Exception {
    /**
     * A fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
