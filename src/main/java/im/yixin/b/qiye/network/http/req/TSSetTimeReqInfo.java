/*
 * Serializable bean holding two boxed Long times.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSSetTimeReqInfo implements Serializable {

    /**
     * These share their names with the boolean flags in TSCountReqInfo, but here they are Long
     * values that stay null until set.
     */
    private Long newFeed;
    private Long related;

    public Long getNewFeed() {
        return newFeed;
    }

    public void setNewFeed(Long newFeed) {
        this.newFeed = newFeed;
    }

    public Long getRelated() {
        return related;
    }

    public void setRelated(Long related) {
        this.related = related;
    }
}
