package im.yixin.b.qiye.common.code;

/**
 * A result code with the text shown for it.
 */
public abstract class ResCode {
    private int code;
    /** A text the code came with (e.g. the server's own code as text); null when none. */
    private String msg;

    public ResCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The text shown to the user for this code ("" when there is none). */
    public abstract String hint();
}
