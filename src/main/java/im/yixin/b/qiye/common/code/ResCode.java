package im.yixin.b.qiye.common.code;

/**
 * A result code with the text shown for it.
 */
public abstract class ResCode {
    private final int code;

    public ResCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The text shown to the user for this code ("" when there is none). */
    public abstract String hint();
}
