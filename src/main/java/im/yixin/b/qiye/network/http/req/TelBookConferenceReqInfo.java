/*
 * Holds a theme, a primitive start time and a list of TelContact members.
 */
package im.yixin.b.qiye.network.http.req;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelBookConferenceReqInfo implements Serializable {

    private String theme;
    private long startTime;
    /**
     * The list is kept and handed back by reference rather than copied, so later edits to the
     * caller's list change what this bean holds.
     */
    private List<TelContact> members;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<TelContact> getMembers() {
        return members;
    }

    public void setMembers(List<TelContact> members) {
        this.members = members;
    }
}
