/*
 * Wraps one list of strings in result. The getter hands back the same list the setter stored, and
 * it is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

/**
 * 电脑端在线的用户id
 */
public class DesktopOnlineUserResInfo implements Serializable {

    private List<String> result;

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }
}
