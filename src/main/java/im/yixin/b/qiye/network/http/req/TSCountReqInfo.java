/*
 * Serializable bean holding a boxed feed number and two boolean flags, each read and written only
 * through its own getter and setter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSCountReqInfo implements Serializable {

    /**
     * Integer rather than int, so it stays null until set.
     */
    private Integer feedNum;
    private boolean newFeed;
    private boolean related;

    public Integer getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(Integer feedNum) {
        this.feedNum = feedNum;
    }

    public boolean isNewFeed() {
        return newFeed;
    }

    public void setNewFeed(boolean newFeed) {
        this.newFeed = newFeed;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }
}
