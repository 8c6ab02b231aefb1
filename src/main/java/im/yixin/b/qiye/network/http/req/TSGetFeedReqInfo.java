/*
 * Names one feed by a boxed id and adds an attach flag that stays false until set, with plain
 * accessors only.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetFeedReqInfo implements Serializable {

    private Long feedId;
    private boolean attach;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }
}
