/*
 * Serializable bean carrying a user id string and an int list position.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * position：发起请求的列表位置，-1 表示不是从列表发起
 */
public class GetAppListReqInfo implements Serializable {

    private String userId;
    /**
     * Starts at -1 rather than the default 0, so a request built without setPosition reads as not
     * coming from a list, while 0 stays a usable position.
     */
    private int position = -1;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
