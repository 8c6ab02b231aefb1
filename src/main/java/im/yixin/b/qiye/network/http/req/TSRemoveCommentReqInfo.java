/*
 * Names a comment by its boxed id together with the boxed id of its feed; both stay null until
 * set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSRemoveCommentReqInfo implements Serializable {

    private Long feedId;
    private Long id;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
