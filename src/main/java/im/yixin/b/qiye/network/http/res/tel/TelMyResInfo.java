/*
 * Holds a long nowId with three fields that also appear in TelConfigResInfo: the int hasHistory
 * and the strings remainingMinutesUrl and helpPage. The two beans are not linked, so a change to
 * one of these fields' type or name must be made in each.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelMyResInfo implements Serializable {

    private long nowId;
    private int hasHistory;
    private String remainingMinutesUrl;
    private String helpPage;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public int getHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(int hasHistory) {
        this.hasHistory = hasHistory;
    }

    public String getRemainingMinutesUrl() {
        return remainingMinutesUrl;
    }

    public void setRemainingMinutesUrl(String remainingMinutesUrl) {
        this.remainingMinutesUrl = remainingMinutesUrl;
    }

    public String getHelpPage() {
        return helpPage;
    }

    public void setHelpPage(String helpPage) {
        this.helpPage = helpPage;
    }
}
