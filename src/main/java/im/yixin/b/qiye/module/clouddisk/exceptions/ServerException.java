package im.yixin.b.qiye.module.clouddisk.exceptions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * An error the cloud disk server reports in its reply body: {"error": code, "message": text,
 * "adviceName": name, "name": name}. adviceName is the free name the server offers when a name is taken (20108).
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int error;
    private final String adviceName;
    private final String name;

    public ServerException(int error, String message, String adviceName, String name) {
        super(message);
        this.error = error;
        this.adviceName = adviceName;
        this.name = name;
    }

    /** Throws when the text is not such an error object. */
    public static ServerException fromJsonString(String json) {
        JSONObject object = JSON.parseObject(json);
        if (object == null || !object.containsKey("error")) {
            throw new IllegalArgumentException("not a server error: " + json);
        }
        return new ServerException(object.getIntValue("error"), object.getString("message"),
                object.getString("adviceName"), object.getString("name"));
    }

    public int getError() {
        return error;
    }

    public String getAdviceName() {
        return adviceName;
    }

    /** The name the failed request used. */
    public String getName() {
        return name;
    }
}
