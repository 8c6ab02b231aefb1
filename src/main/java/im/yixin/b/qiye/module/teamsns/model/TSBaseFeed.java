package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * Fields shared by feeds, comments and likes of the team feed.
 */
public class TSBaseFeed implements Serializable {

    /**
     * validFlag of an entry that was deleted
     */
    public static final int VALID_FLAG_DELETE = 0;

    private Long id;

    /**
     * 所属动态 id (for comments and likes)
     */
    private long feedId;

    private Long uid;

    private long createTime;

    private int validFlag = 1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(int validFlag) {
        this.validFlag = validFlag;
    }
}
