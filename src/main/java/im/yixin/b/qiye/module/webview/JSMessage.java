package im.yixin.b.qiye.module.webview;

import java.io.Serializable;

/**
 * One call from the page's js bridge: the call's id (the reply goes back under it), the method
 * name and its parameters as a JSON string.
 */
public class JSMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int id;
    public final String methodName;
    public final String params;

    public JSMessage(int id, String methodName, String params) {
        this.id = id;
        this.methodName = methodName;
        this.params = params;
    }
}
