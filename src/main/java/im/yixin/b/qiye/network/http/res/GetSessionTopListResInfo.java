/*
 * Wraps a list of SessionTopInfo, a type from the request package, in result. The list is shared,
 * not copied.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import java.io.Serializable;
import java.util.List;

public class GetSessionTopListResInfo implements Serializable {

    private List<SessionTopInfo> result;

    public List<SessionTopInfo> getResult() {
        return result;
    }

    public void setResult(List<SessionTopInfo> result) {
        this.result = result;
    }
}
