package im.yixin.b.qiye.module.upgrade.download;

/**
 * Why an upgrade download failed: the connection or file writing (IO), the download directory,
 * or a file whose MD5 does not match.
 */
public class DownException extends Exception {

    public enum DownErrorCode {
        IO,
        Directory,
        MD5
    }

    private final DownErrorCode errorCode;

    public DownException(DownErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public DownErrorCode getErrorCode() {
        return errorCode;
    }
}
