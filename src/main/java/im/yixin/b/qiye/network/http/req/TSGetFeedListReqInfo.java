/*
 * Serializable bean for a feed-list query, holding a page limit, a boxed time, a boxed topic id
 * and a refresh flag.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetFeedListReqInfo implements Serializable {

    /**
     * Primitive, so an unset limit reads as 0.
     */
    private int limit;
    /**
     * time and topicId are boxed and stay null until set.
     */
    private Long time;
    private Long topicId;
    private boolean postRefresh;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public boolean getPostRefresh() {
        return postRefresh;
    }

    public void setPostRefresh(boolean postRefresh) {
        this.postRefresh = postRefresh;
    }
}
