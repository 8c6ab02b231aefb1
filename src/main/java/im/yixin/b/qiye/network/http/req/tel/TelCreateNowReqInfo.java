/*
 * Serializable bean holding a theme, an int src, a gid, a gname and a list of TelContact members,
 * each behind plain accessors.
 */
package im.yixin.b.qiye.network.http.req.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelCreateNowReqInfo implements Serializable {

    private String theme;
    private int src;
    /**
     * gid is a primitive long, so it reads as 0 when unset and can never be null, while gname is a
     * String that stays null.
     */
    private long gid;
    private String gname;
    /**
     * The members list is kept by reference and not copied.
     */
    private List<TelContact> members;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public List<TelContact> getMembers() {
        return members;
    }

    public void setMembers(List<TelContact> members) {
        this.members = members;
    }
}
