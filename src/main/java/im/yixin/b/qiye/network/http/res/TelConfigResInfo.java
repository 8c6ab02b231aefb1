/*
 * Holds settings as a serializable bean: two int fields, showAd and hasHistory, a long freeEndTime
 * and two strings, remainingMinutesUrl and helpPage.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class TelConfigResInfo implements Serializable {

    /**
     * These flags are ints rather than booleans, so callers must compare their values; which codes
     * are meaningful is not fixed here.
     */
    private int showAd;
    private int hasHistory;
    /**
     * A long that stays 0 until its setter runs, so 0 cannot be told apart from unset.
     */
    private long freeEndTime;
    private String remainingMinutesUrl;
    private String helpPage;

    public int getShowAd() {
        return showAd;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }

    public int getHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(int hasHistory) {
        this.hasHistory = hasHistory;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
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
