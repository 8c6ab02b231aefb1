/*
 * Combines a long timetag, an icons string, a list of UserResInfo in ul and a list of
 * ContactResInfo in cl. The fields are set one by one and none is derived from another. timetag
 * reads 0 and the others read null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetUserInfoListResInfo implements Serializable {

    private long timetag;
    private String icons;
    private List<UserResInfo> ul;
    private List<ContactResInfo> cl;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public List<UserResInfo> getUl() {
        return ul;
    }

    public void setUl(List<UserResInfo> ul) {
        this.ul = ul;
    }

    public List<ContactResInfo> getCl() {
        return cl;
    }

    public void setCl(List<ContactResInfo> cl) {
        this.cl = cl;
    }
}
