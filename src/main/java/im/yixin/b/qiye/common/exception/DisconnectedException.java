package im.yixin.b.qiye.common.exception;

/**
 * A request that could not be sent because the network is down.
 */
public class DisconnectedException extends Exception {
    private static final long serialVersionUID = 1L;

    public DisconnectedException(String message) {
        super(message);
    }

    public DisconnectedException(Throwable cause) {
        super(cause);
    }

    public DisconnectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
