/*
 * Pairs a list of TelBookConferenceResInfo entries with an int named more; the two are set
 * separately, and nothing here keeps more consistent with the list.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class TelHistoryResInfo implements Serializable {

    private List<TelBookConferenceResInfo> list;
    private int more;

    public List<TelBookConferenceResInfo> getList() {
        return list;
    }

    public void setList(List<TelBookConferenceResInfo> list) {
        this.list = list;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
