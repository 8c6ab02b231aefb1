package im.yixin.b.qiye.module.clouddisk.exceptions;

import java.io.IOException;

/**
 * A request was not sent because the device has no network.
 */
public class NetworkNotAvailableException extends IOException {

    private static final long serialVersionUID = 1L;

    private final String url;

    public NetworkNotAvailableException(String message, String url) {
        super(message + (url == null ? "" : ": " + url));
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
