/*
 * Request body wrapping one list of SessionTopInfo entries, stored by reference; topList stays
 * null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.List;

public class BatSetSessionTopReqInfo implements Serializable {

    private List<SessionTopInfo> topList;

    public List<SessionTopInfo> getTopList() {
        return topList;
    }

    public void setTopList(List<SessionTopInfo> topList) {
        this.topList = topList;
    }
}
