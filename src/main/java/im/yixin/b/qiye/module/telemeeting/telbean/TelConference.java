/*
 * Serializable data holder for a phone conference record, with private fields reached only through
 * plain getters and setters that do no checks and set no defaults. Fields left unset keep Java
 * defaults: null for strings, 0 for numbers.
 */
package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

public class TelConference implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible; changing it makes old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7321600007123128763L;

    private String confid;
    private String emceepwd;
    private String readyMs;
    private long startTime;
    private long endTime;
    private long id;
    private String reservorIdStr;
    /**
     * A plain int; no meanings for its values are defined in this class.
     */
    private int state;
    private String reservorName;
    private String theme;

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

    public String getReadyMs() {
        return readyMs;
    }

    public void setReadyMs(String readyMs) {
        this.readyMs = readyMs;
    }

    public String getReservorIdStr() {
        return reservorIdStr;
    }

    public void setReservorIdStr(String reservorIdStr) {
        this.reservorIdStr = reservorIdStr;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReservorName() {
        return reservorName;
    }

    public void setReservorName(String reservorName) {
        this.reservorName = reservorName;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
