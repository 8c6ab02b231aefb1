/*
 * Pairs a list of TelGetNowItemResInfo entries with an int hasMore; the two are set separately, so
 * nothing here keeps hasMore in step with the list.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;
import java.util.List;

public class TelGetNowListResInfo implements Serializable {

    private List<TelGetNowItemResInfo> list;
    private int hasMore;

    public List<TelGetNowItemResInfo> getList() {
        return list;
    }

    public void setList(List<TelGetNowItemResInfo> list) {
        this.list = list;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }
}
