/*
 * Serializable record of one important notice: an id, a page url, a creation time, a creator name
 * and creator field, and an int state. It has plain getters and setters only, with no checks or
 * conversion.
 */
package im.yixin.b.qiye.module.work.importantnotice;

import java.io.Serializable;

/**
 * An important notice: its page, when and by whom it was made, and its state.
 */
public class Notice implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the field set stays the same.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String url;
    private long createTime;
    private String createName;
    private String creator;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
