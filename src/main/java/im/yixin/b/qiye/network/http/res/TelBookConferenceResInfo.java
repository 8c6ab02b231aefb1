/*
 * Describes one conference as a flat serializable bean: ids, a theme, a start and end time, the
 * strings confid and emceepwd, int codes and counters, and two more longs. TelConListResInfo and
 * TelHistoryResInfo both hold lists of this type, so changing a field here alters both responses.
 * Every accessor is a plain get or set with no validation.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class TelBookConferenceResInfo implements Serializable {

    private long id;
    private String theme;
    private long startTime;
    private long endTime;
    private String confid;
    private String emceepwd;
    /**
     * Two separate int codes; nothing here derives showState from state or keeps the two in step.
     */
    private int state;
    private int showState;
    /**
     * An int, unlike the long start and end times; no code here checks that it matches endTime
     * minus startTime.
     */
    private int duration;
    private int onlineNum;
    /**
     * A long kept apart from startTime and endTime; nothing in this bean compares them.
     */
    private long currentTime;
    private long serialId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getConfid() {
        return confid;
    }

    public void setConfid(String confid) {
        this.confid = confid;
    }

    public String getEmceepwd() {
        return emceepwd;
    }

    public void setEmceepwd(String emceepwd) {
        this.emceepwd = emceepwd;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }
}
