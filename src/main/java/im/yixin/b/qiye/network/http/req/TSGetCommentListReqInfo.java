/*
 * Holds an int type, a feed id and a time, each read and written through plain accessors.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetCommentListReqInfo implements Serializable {

    private int type;
    /**
     * feedId and time are boxed Long, so each stays null until set, while the primitive type
     * defaults to 0.
     */
    private Long feedId;
    private Long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
