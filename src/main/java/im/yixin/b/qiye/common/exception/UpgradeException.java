/*
 * Checked exception that callers must catch or declare, carrying a message, a cause, or both.
 */
package im.yixin.b.qiye.common.exception;

/**
 * A database upgrade that failed.
 */
public class UpgradeException extends Exception {
    private static final long serialVersionUID = 1L;

    public UpgradeException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public UpgradeException(Throwable cause) {
        super(cause);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
