package im.yixin.b.qiye.network.http.policy;

/**
 * A parsed reply: the server's code and message and the typed "result" body.
 */
public class BaseResult<T> {

    private int code = -1;
    private String msg;
    private T body;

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

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
