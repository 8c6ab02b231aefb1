/*
 * Carries one boxed feed id that reads as null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSRemoveFeedReqInfo implements Serializable {

    private Long feedId;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }
}
