/*
 * Serializable bean holding a boxed Long user id, so unlike a primitive field it can be null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetFeedbackUnreadReqInfo implements Serializable {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
